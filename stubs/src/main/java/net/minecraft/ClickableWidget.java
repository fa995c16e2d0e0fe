// Stand-in for Minecraft 1.21.1's clickable widget: a rectangle with a message that answers clicks, drags and typing.
package net.minecraft;

public abstract class ClickableWidget {

    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private class_2561 message;

    protected ClickableWidget(final int x, final int y, final int width, final int height, final class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25355(final class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    public boolean isMouseOver(final double mouseX, final double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick(final double mouseX, final double mouseY) {
    }

    public void onDrag(final double mouseX, final double mouseY) {
    }

    /** True when the widget took the character. */
    public boolean charTyped(final char chr) {
        return false;
    }

    /** Draws the box with the message centred in it. */
    public void render(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        final class_327 font = class_310.method_1551().field_1772;
        context.method_25294(x, y, x + width, y + height, isMouseOver(mouseX, mouseY) ? 0xFF5A5A5A : 0xFF3C3C3C);
        context.method_49601(x, y, width, height, 0xFF000000);
        final String text = message.getString();
        context.method_25303(font, text, x + (width - font.method_1727(text)) / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}

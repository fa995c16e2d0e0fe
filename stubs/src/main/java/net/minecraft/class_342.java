// Stand-in for Minecraft 1.21.1's TextFieldWidget (intermediary class_342): a one-line box that takes typed characters.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends ClickableWidget {

    private final class_327 font;
    private String text = "";
    private class_2561 placeholder;
    private Consumer<String> listener;

    public class_342(final class_327 font, final int x, final int y, final int width, final int height,
                     final class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Shown greyed while the box is empty. */
    public void method_47404(final class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** Told the whole text after each change. */
    public void method_1863(final Consumer<String> listener) {
        this.listener = listener;
    }

    @Override
    public boolean charTyped(final char chr) {
        text += chr;
        if (listener != null) {
            listener.accept(text);
        }
        return true;
    }

    /** The box with its text, or its placeholder while empty. */
    @Override
    public void render(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_49601(x, y, width, height, 0xFFA0A0A0);
        final int textY = y + (height - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            context.method_25303(font, placeholder.getString(), x + 4, textY, 0xFF707070);
        } else {
            context.method_25303(font, font.method_27523(text, width - 8), x + 4, textY, 0xFFE0E0E0);
        }
    }
}

// Stand-in for Minecraft 1.21.1's SliderWidget (intermediary class_357): a bar whose 0..1 value follows the mouse along its width.
package net.minecraft;

public abstract class class_357 extends ClickableWidget {

    /** The value, from 0 at the left edge to 1 at the right. */
    protected double field_22753;

    public class_357(final int x, final int y, final int width, final int height, final class_2561 message,
                     final double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** Sets the message from the value. */
    protected abstract void method_25346();

    /** Acts on a new value. */
    protected abstract void method_25344();

    @Override
    public void onClick(final double mouseX, final double mouseY) {
        slideTo(mouseX);
    }

    @Override
    public void onDrag(final double mouseX, final double mouseY) {
        slideTo(mouseX);
    }

    private void slideTo(final double mouseX) {
        field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - x) / width));
        method_25346();
        method_25344();
    }

    /** The bar and its message, with the handle at the value. */
    @Override
    public void render(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        super.render(context, mouseX, mouseY, delta);
        final int handle = x + (int) (field_22753 * (width - 8));
        context.method_25294(handle, y, handle + 8, y + height, 0xFFC0C0C0);
    }
}

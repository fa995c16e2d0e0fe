// Stand-in for Minecraft 1.21.1's CheckboxWidget (intermediary class_4286): a box with a label that toggles when clicked.
package net.minecraft;

public class class_4286 extends ClickableWidget {

    private static final int BOX = 17;

    /** Told the new state after each toggle. */
    @FunctionalInterface
    public interface Callback {
        void onValueChange(class_4286 checkbox, boolean checked);
    }

    private final Callback callback;
    private boolean checked;

    private class_4286(final int x, final int y, final class_2561 message, final class_327 font,
                       final boolean checked, final Callback callback) {
        super(x, y, BOX + 4 + font.method_1727(message.getString()), BOX, message);
        this.checked = checked;
        this.callback = callback;
    }

    public static Builder method_54787(final class_2561 message, final class_327 font) {
        return new Builder(message, font);
    }

    @Override
    public void onClick(final double mouseX, final double mouseY) {
        checked = !checked;
        if (callback != null) {
            callback.onValueChange(this, checked);
        }
    }

    /** The box, a tick in it when checked, and the label to its right. */
    @Override
    public void render(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        final class_327 font = class_310.method_1551().field_1772;
        context.method_25294(x, y, x + BOX, y + BOX, 0xFF000000);
        context.method_49601(x, y, BOX, BOX, 0xFFA0A0A0);
        if (checked) {
            // Draws the tick as a text glyph in a filled, outlined box, where Minecraft draws the
            // whole checkbox from sprite textures.
            context.method_25303(font, "\u2714", x + 5, y + 4, 0xFFFFFFFF);
        }
        context.method_25303(font, getMessage().getString(), x + BOX + 4, y + (BOX - 8) / 2, 0xFFE0E0E0);
    }

    /** Places a checkbox and sets its state and callback before it is built. */
    public static final class Builder {
        private final class_2561 message;
        private final class_327 font;
        private int x;
        private int y;
        private boolean checked;
        private Callback callback;

        private Builder(final class_2561 message, final class_327 font) {
            this.message = message;
            this.font = font;
        }

        public Builder method_54789(final int x, final int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder method_54794(final boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder method_54791(final Callback callback) {
            this.callback = callback;
            return this;
        }

        public class_4286 method_54788() {
            return new class_4286(x, y, message, font, checked, callback);
        }
    }
}

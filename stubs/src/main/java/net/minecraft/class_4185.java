// Stand-in for Minecraft 1.21.1's ButtonWidget (intermediary class_4185): a button that runs its action when clicked.
package net.minecraft;

public class class_4185 extends ClickableWidget {

    /** What the button does when pressed. */
    @FunctionalInterface
    public interface PressAction {
        void onPress(class_4185 button);
    }

    private final PressAction action;

    private class_4185(final int x, final int y, final int width, final int height, final class_2561 message,
                       final PressAction action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    public static Builder method_46430(final class_2561 message, final PressAction action) {
        return new Builder(message, action);
    }

    @Override
    public void onClick(final double mouseX, final double mouseY) {
        action.onPress(this);
    }

    /** Places and sizes a button before it is built. */
    public static final class Builder {
        private final class_2561 message;
        private final PressAction action;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(final class_2561 message, final PressAction action) {
            this.message = message;
            this.action = action;
        }

        public Builder method_46434(final int x, final int y, final int width, final int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, action);
        }
    }
}

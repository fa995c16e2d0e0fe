// Stand-in for Minecraft 1.21.1's Item (intermediary class_1792) and its Settings (class_1793).
package net.minecraft;

public class class_1792 {

    private final int maxCount;
    private final class_4174 food;

    public class_1792(final class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.food = settings.food;
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }

    /** Item settings, built by chained calls. */
    public static class class_1793 {

        int maxCount = 64;
        class_4174 food;

        /** Largest stack size. */
        public class_1793 method_7889(final int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** Makes the item edible. */
        public class_1793 method_19265(final class_4174 food) {
            this.food = food;
            return this;
        }
    }
}

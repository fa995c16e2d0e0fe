// Stand-in for Minecraft 1.21.1's FoodComponent (intermediary class_4174) and its Builder (class_4175).
package net.minecraft;

public record class_4174(int nutrition, float saturationModifier, boolean alwaysEdible) {

    /** Food builder, built by chained calls. */
    public static class class_4175 {

        private int nutrition;
        private float saturationModifier;
        private boolean alwaysEdible;

        public class_4175 method_19238(final int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public class_4175 method_19237(final float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        /** Edible even when the eater is not hungry. */
        public class_4175 method_19240() {
            this.alwaysEdible = true;
            return this;
        }

        public class_4174 method_19242() {
            return new class_4174(nutrition, saturationModifier, alwaysEdible);
        }
    }
}

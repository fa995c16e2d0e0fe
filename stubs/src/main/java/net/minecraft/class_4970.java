// Stand-in for Minecraft 1.21.1's AbstractBlock (intermediary class_4970) and its Settings (class_2251).
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {

    protected final class_2251 settings;

    protected class_4970(final class_2251 settings) {
        this.settings = settings;
    }

    /** Block settings, built by chained calls. */
    public static class class_2251 {

        float hardness;
        float resistance;
        class_2498 sounds = class_2498.field_11544;
        boolean requiresTool;
        ToIntFunction<class_2680> luminance = state -> 0;

        /** Fresh default settings. */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** Sets the destroy time and the explosion resistance. */
        public class_2251 method_9629(final float hardness, final float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public class_2251 method_9626(final class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }

        /** The block drops nothing unless broken with the right tool. */
        public class_2251 method_29292() {
            this.requiresTool = true;
            return this;
        }

        /** Light level emitted by each state. */
        public class_2251 method_9631(final ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }
    }
}

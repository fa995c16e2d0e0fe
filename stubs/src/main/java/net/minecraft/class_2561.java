// Stand-in for Minecraft 1.21.1's Text (intermediary class_2561): a literal or a translatable string.
package net.minecraft;

import java.util.Map;

public class class_2561 {

    /** English text of the vanilla keys the mod uses; any other key shows as itself. */
    private static final Map<String, String> EN_US = Map.of("gui.done", "Done");

    private final String text;

    private class_2561(final String text) {
        this.text = text;
    }

    /** Literal text. */
    public static class_2561 method_43470(final String text) {
        return new class_2561(text == null ? "" : text);
    }

    /** Translatable text, resolved to English. */
    public static class_2561 method_43471(final String key) {
        return new class_2561(EN_US.getOrDefault(key, key));
    }

    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return getString();
    }
}

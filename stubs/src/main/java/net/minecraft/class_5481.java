// Stand-in for Minecraft 1.21.1's OrderedText (intermediary class_5481): one line of text ready to draw.
package net.minecraft;

public final class class_5481 {

    private final String text;

    public class_5481(final String text) {
        this.text = text;
    }

    public String getString() {
        return text;
    }
}

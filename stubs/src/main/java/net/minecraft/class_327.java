// Stand-in for Minecraft 1.21.1's TextRenderer (intermediary class_327): fixed-width metrics, 6 GUI pixels a character.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {

    public static final int CHAR_WIDTH = 6;
    /** Height of a line of text. */
    public static final int LINE_HEIGHT = 9;

    /** Width of {@code text} in GUI pixels. */
    public int method_1727(final String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** Breaks {@code text} at spaces into lines at most {@code width} wide; a longer word is cut. */
    public List<class_5481> method_1728(final class_2561 text, final int width) {
        final int max = Math.max(1, width / CHAR_WIDTH);
        final List<class_5481> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            final String longer = line.isEmpty() ? word : line + " " + word;
            if (longer.length() <= max) {
                line = longer;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(new class_5481(line));
            }
            for (; word.length() > max; word = word.substring(max)) {
                lines.add(new class_5481(word.substring(0, max)));
            }
            line = word;
        }
        if (!line.isEmpty() || lines.isEmpty()) {
            lines.add(new class_5481(line));
        }
        return lines;
    }

    /** The longest start of {@code text} at most {@code width} wide. */
    public String method_27523(final String text, final int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width) / CHAR_WIDTH));
    }
}

// Stand-in for Minecraft 1.21.1's DrawContext (intermediary class_332): records the text a frame draws instead of drawing it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/** Fills and text are recorded, outlines not; text outside the scissor rectangle in force is cut, as on screen. */
public class class_332 {

    private final List<String> lines = new ArrayList<>();
    /** Scissor rectangles as {x1, y1, x2, y2}, the innermost first. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** Fills the rectangle from (x1, y1) to (x2, y2). */
    public void method_25294(final int x1, final int y1, final int x2, final int y2, final int colour) {
        lines.add(String.format(Locale.ROOT, "fill %d,%d to %d,%d #%08X", x1, y1, x2, y2, colour));
    }

    /** Outlines the rectangle at (x, y) of the given size. */
    public void method_49601(final int x, final int y, final int width, final int height, final int colour) {
    }

    public int method_25303(final class_327 renderer, final String text, final int x, final int y, final int colour) {
        return record(renderer, text, x, y, colour);
    }

    public int method_51439(final class_327 renderer, final class_2561 text, final int x, final int y,
                            final int colour, final boolean shadow) {
        return record(renderer, text.getString(), x, y, colour);
    }

    public int method_35720(final class_327 renderer, final class_5481 text, final int x, final int y, final int colour) {
        return record(renderer, text.getString(), x, y, colour);
    }

    /** Limits drawing to the rectangle from (x1, y1) to (x2, y2) within the one in force. */
    public void method_44379(final int x1, final int y1, final int x2, final int y2) {
        final int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] {x1, y1, x2, y2}
            : new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    /** Restores the scissor rectangle in force before the last {@link #method_44379}. */
    public void method_44380() {
        scissors.pop();
    }

    /** A line per fill and text drawn: {@code fill 0,0 to 10,20 #80101010}, {@code text "Done" at 10,20 #FFFFFFFF}. */
    public List<String> lines() {
        return lines;
    }

    /** Returns the x just right of the text. */
    private int record(final class_327 renderer, final String text, final int x, final int y, final int colour) {
        final int right = x + renderer.method_1727(text);
        final int[] clip = scissors.peek();
        if (clip == null || x < clip[2] && right > clip[0] && y < clip[3] && y + class_327.LINE_HEIGHT > clip[1]) {
            lines.add(String.format(Locale.ROOT, "text \"%s\" at %d,%d #%08X", text, x, y, colour));
        }
        return right;
    }
}

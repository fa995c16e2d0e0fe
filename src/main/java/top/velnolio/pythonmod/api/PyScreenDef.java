package top.velnolio.pythonmod.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Value;

import top.velnolio.pythonmod.loader.PyModContainer;

/**
 * A declarative GUI screen built from a module's Python script. The module
 * fluently declares widgets — labels, dividers, buttons, checkboxes, sliders
 * and text fields — each with an absolute position, then opens the screen
 * through {@link PyGuiBridge}.
 */
public final class PyScreenDef {

    /**
     * Widgets keep their declaration order in the list.
     */
    public enum Kind { LABEL, BUTTON, CHECKBOX, SLIDER, TEXT_FIELD, DIVIDER }

    /** A single declared widget. */
    public static final class Widget {
        public final Kind kind;
        public final String text;
        public final int x, y, width, height;
        /** The Python callback value, or null. */
        public final Value callback;
        /** Checkbox: initial state. */
        public final boolean initialChecked;
        /** Slider: current numeric value. */
        public final double initialValue;
        /** Slider: minimum. */
        public final double min;
        /** Slider: maximum. */
        public final double max;
        /** Label: ARGB color. */
        public final int color;

        Widget(Kind kind, String text, int x, int y, int width, int height,
               Value callback, boolean initialChecked, double initialValue,
               double min, double max, int color) {
            this.kind = kind;
            // Null text is stored as "", so readers of the widget never receive null.
            this.text = text == null ? "" : text;
            this.x = x; this.y = y; this.width = width; this.height = height;
            this.callback = callback;
            this.initialChecked = initialChecked;
            this.initialValue = initialValue;
            this.min = min; this.max = max;
            this.color = color;
        }
    }

    private final PyModContainer module;
    private final String title;
    private final List<Widget> widgets = new ArrayList<>();
    private int width = 320;
    private int height = 200;
    private boolean pauseGame = true;
    private boolean dimBackground = true;

    PyScreenDef(PyModContainer module, String title) {
        this.module = module;
        // A null or blank title falls back to the name from the module's metadata.
        this.title = title == null || title.isBlank() ? module.metadata().name() : title;
    }

    public PyModContainer module() { return module; }

    public String title() { return title; }

    /**
     * This is a read-only view, not a copy, so it reflects widgets added after it was obtained.
     */
    public List<Widget> widgets() { return Collections.unmodifiableList(widgets); }

    public int width() { return width; }

    public int height() { return height; }

    public boolean pausesGame() { return pauseGame; }

    public boolean dimsBackground() { return dimBackground; }

    /** Screen dimensions in GUI pixels (clamped). */
    @HostAccess.Export
    public PyScreenDef size(int width, int height) {
        // Each dimension is clamped on its own. For example, size(1000, 50) gives 640 x 80.
        this.width = Math.max(120, Math.min(640, width));
        this.height = Math.max(80, Math.min(400, height));
        return this;
    }

    /** Whether opening the screen pauses the game. Default true. */
    @HostAccess.Export
    public PyScreenDef pause(boolean pause) {
        this.pauseGame = pause;
        return this;
    }

    /** Whether to dim the world behind the screen. Default true. */
    @HostAccess.Export
    public PyScreenDef dim(boolean dim) {
        this.dimBackground = dim;
        return this;
    }

    /** A static text label at {@code (x, y)} with an ARGB {@code color}. */
    @HostAccess.Export
    public PyScreenDef label(String text, int x, int y, long color) {
        // Labels are stored with zero width and height. Only the position, text and color are set.
        widgets.add(new Widget(Kind.LABEL, text, x, y, 0, 0,
                null, false, 0, 0, 0, (int) color));
        return this;
    }

    /** A horizontal divider at {@code y}. */
    @HostAccess.Export
    public PyScreenDef divider(int y) {
        // A divider carries only its y value. Its x, width and height are all zero.
        widgets.add(new Widget(Kind.DIVIDER, "", 0, y, 0, 0,
                null, false, 0, 0, 0, 0));
        return this;
    }

    /** A clickable button. {@code onClick} is a Python callback, or null. */
    @HostAccess.Export
    public PyScreenDef button(String text, int x, int y, int width, int height, Value onClick) {
        // Buttons are at least 20 x 12. Smaller or negative sizes are raised to that minimum.
        widgets.add(new Widget(Kind.BUTTON, text, x, y, Math.max(20, width), Math.max(12, height),
                onClick, false, 0, 0, 0, 0));
        return this;
    }

    /** A checkbox with a change callback. */
    @HostAccess.Export
    public PyScreenDef checkbox(String text, int x, int y, boolean checked, Value onChange) {
        // Checkboxes store no size. The checked state goes into initialChecked.
        widgets.add(new Widget(Kind.CHECKBOX, text, x, y, 0, 0,
                onChange, checked, 0, 0, 0, 0));
        return this;
    }

    /** A horizontal slider between {@code min} and {@code max}; the value is clamped into the range. */
    @HostAccess.Export
    public PyScreenDef slider(String text, int x, int y, int width, double value,
                              double min, double max, Value onChange) {
        // Swapped bounds are accepted, so min=10, max=0 becomes lo=0, hi=10.
        double lo = Math.min(min, max);
        double hi = Math.max(min, max);
        // A range narrower than 1e-6 is widened by 1 above lo. For example, min=max=5 becomes
        // 5..6, so lo and hi always differ.
        if (hi - lo < 1.0E-6d) hi = lo + 1.0d;
        // Slider height is fixed at 20 and width is at least 40. The value is clamped into the
        // range, so 12 in 0..10 is stored as 10.
        widgets.add(new Widget(Kind.SLIDER, text, x, y, Math.max(40, width), 20,
                onChange, false, Math.max(lo, Math.min(hi, value)), lo, hi, 0));
        return this;
    }

    /** A single-line text field with a change callback. */
    @HostAccess.Export
    public PyScreenDef text_field(String placeholder, int x, int y, int width, int height,
                                  Value onChange) {
        // The placeholder is stored in the widget's text field.
        widgets.add(new Widget(Kind.TEXT_FIELD, placeholder, x, y,
                Math.max(40, width), Math.max(12, height),
                onChange, false, 0, 0, 0, 0));
        return this;
    }

    /** Request that this screen be opened via {@link PyGuiBridge}. */
    @HostAccess.Export
    public boolean open() {
        return PyGuiBridge.request(this);
    }
}

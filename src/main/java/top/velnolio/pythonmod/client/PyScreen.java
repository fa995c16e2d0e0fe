/*
 * Builds a centred panel from a screen definition. method_25426 computes the panel origin from the
 * window size and adds one widget for each button, checkbox, slider or text field entry,
 * offsetting its coordinates by that origin, and then adds a done button. method_25394 draws the
 * panel, title, version badge, labels and dividers before the base class draws the added widgets.
 * Every widget event goes through fire, and closing returns to the parent screen.
 */
package top.velnolio.pythonmod.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

import org.graalvm.polyglot.Value;

import top.velnolio.pythonmod.api.PyScreenDef;
import top.velnolio.pythonmod.loader.PyModContainer;
import top.velnolio.pythonmod.runtime.PythonEngine;

/**
 * A screen built from a {@link PyScreenDef}. Widget callbacks are invoked
 * through {@link PythonEngine} for the mod that defined the screen.
 */
public final class PyScreen extends class_437 {

    private final PyScreenDef definition;
    private final class_437 parent;
    private int panelX;
    private int panelY;

    public PyScreen(PyScreenDef definition, class_437 parent) {
        super(class_2561.method_43470(definition.title()));
        this.definition = definition;
        this.parent = parent;
    }

    private PyModContainer module() {
        return definition.module();
    }

    @Override
    protected void method_25426() {
        // For example, a 400 wide screen and a 200 wide panel give panelX 100. Integer division
        // drops the half pixel when the difference is odd, and a panel wider than the screen gives
        // a negative origin.
        panelX = (field_22789 - definition.width()) / 2;
        panelY = (field_22790 - definition.height()) / 2;

        for (PyScreenDef.Widget widget : definition.widgets()) {
            switch (widget.kind) {
                case BUTTON -> {
                    class_4185 btn = class_4185.method_46430(class_2561.method_43470(widget.text),
                                    b -> fire(widget.callback))
                            .method_46434(panelX + widget.x, panelY + widget.y, widget.width, widget.height)
                            .method_46431();
                    method_37063(btn);
                }
                case CHECKBOX -> {
                    class_4286 box = class_4286.method_54787(class_2561.method_43470(widget.text), field_22793)
                            .method_54789(panelX + widget.x, panelY + widget.y)
                            .method_54794(widget.initialChecked)
                            .method_54791((cb, checked) -> fire(widget.callback, checked))
                            .method_54788();
                    method_37063(box);
                }
                // PySlider fixes the height at 20, so widget.height is not used for sliders.
                case SLIDER -> method_37063(new PySlider(panelX + widget.x, panelY + widget.y,
                        widget.width, widget));
                case TEXT_FIELD -> {
                    class_342 field = new class_342(field_22793, panelX + widget.x,
                            panelY + widget.y, widget.width, widget.height, class_2561.method_43470(widget.text));
                    field.method_47404(class_2561.method_43470(widget.text));
                    field.method_1863(value -> fire(widget.callback, value));
                    method_37063(field);
                }
                default -> {
                    // labels and dividers handled in render
                }
            }
        }

        // The done button is 100 wide and centred by starting 50 left of the panel's middle. Its
        // top is 26 above the panel bottom, which leaves 6 pixels under its 20 pixel height.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(panelX + definition.width() / 2 - 50, panelY + definition.height() - 26, 100, 20)
                .method_46431());
    }

    /**
     * A null callback does nothing, so widgets without a script still work without error. The
     * extra args become the Python call's arguments, such as the checked flag, the text field
     * value or the slider's mapped value.
     */
    private void fire(Value callback, Object... args) {
        if (callback != null) {
            PythonEngine.invoke(module(), callback, args);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        Theme theme = Theme.current();
        // The background is drawn here through super because the override of method_25420 below is
        // empty, and only screens with dimsBackground get it.
        if (definition.dimsBackground()) {
            super.method_25420(context, mouseX, mouseY, delta);
        }
        int right = panelX + definition.width();
        int bottom = panelY + definition.height();
        context.method_25294(panelX, panelY, right, bottom, theme.panel);
        context.method_25294(panelX, panelY, right, panelY + 22, theme.panelAlt);
        context.method_49601(panelX, panelY, definition.width(), definition.height(), theme.border);
        context.method_25303(field_22793, definition.title(), panelX + 8, panelY + 7, theme.textPrimary);

        String badge = module().metadata().name() + " v" + module().metadata().version();
        int badgeWidth = field_22793.method_1727(badge);
        context.method_25303(field_22793, badge, right - badgeWidth - 8, panelY + 7, theme.textMuted);

        for (PyScreenDef.Widget widget : definition.widgets()) {
            switch (widget.kind) {
                case LABEL -> context.method_25303(field_22793, widget.text,
                        panelX + widget.x, panelY + widget.y,
                        widget.color == 0 ? theme.textSecondary : widget.color);
                // Dividers span the panel with 8 pixel insets and use only widget.y, so their x
                // and width are ignored.
                case DIVIDER -> context.method_25294(panelX + 8, panelY + widget.y, right - 8, panelY + widget.y + 1, theme.border);
                default -> {
                }
            }
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The base render calls this first; method_25394 draws the background, if any, under the panel.
    }

    @Override
    public boolean method_25421() {
        return definition.pausesGame();
    }

    @Override
    public void method_25419() {
        // Hands control back to the parent given at construction, and does nothing if field_22787
        // is null.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /** Slider that reports its value (mapped into the configured range). */
    private final class PySlider extends class_357 {
        private final PyScreenDef.Widget widget;

        PySlider(int x, int y, int width, PyScreenDef.Widget widget) {
            super(x, y, width, 20, class_2561.method_43470(widget.text),
                    normalise(widget.initialValue, widget.min, widget.max));
            this.widget = widget;
            // This is called once here so the label shows the starting value before the slider is
            // first moved.
            method_25346();
        }

        /**
         * Maps the configured value into the 0 to 1 position the base slider stores, so value 5 in
         * a range of 0 to 10 gives 0.5. Equal min and max divide by zero and give NaN or infinity.
         */
        private static double normalise(double value, double min, double max) {
            return (value - min) / (max - min);
        }

        private double actual() {
            // This is the inverse of normalise, so with min 0, max 10 and field_22753 at 0.5 it
            // returns 5.
            return widget.min + field_22753 * (widget.max - widget.min);
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43470(widget.text + ": " + String.format("%.2f", actual())));
        }

        @Override
        protected void method_25344() {
            // Sends the mapped value, not the raw 0 to 1 position, to the callback.
            fire(widget.callback, actual());
        }
    }
}

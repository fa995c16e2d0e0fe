/*
 * Each HUD frame rebuilds a shared list of click targets while drawing the HUD-flagged XML screens
 * of every active module, placing each widget at its screen's origin plus its own offset. Each
 * client tick then watches the left mouse button, turns a fresh press into scaled GUI coordinates
 * and hands the first target under the cursor to a new XmlGuiBridge for that module. The render
 * callback fills CLICK_TARGETS and the tick callback reads it, while mouseWasDown carries button
 * state from one tick to the next. Neither callback runs until install has registered them. Widget
 * colours come from a per-theme style string, with theme colours as the fallback.
 */
package top.velnolio.pythonmod.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.lwjgl.glfw.GLFW;

import top.velnolio.pythonmod.api.XmlGuiBridge;
import top.velnolio.pythonmod.api.XmlGuiDef;
import top.velnolio.pythonmod.api.XmlGuiWidget;
import top.velnolio.pythonmod.loader.PyModContainer;
import top.velnolio.pythonmod.loader.PyModLoader;

/**
 * Renders the XML GUIs of active modules that are marked as HUD, and routes
 * mouse clicks on their interactive widgets to the module's XML GUI bridge.
 * While any screen is open nothing is drawn and no clicks are routed.
 */
public final class XmlHudRenderer {

    /**
     * One clickable rectangle recorded during rendering, in the same scaled GUI coordinates the
     * widget was drawn at, plus the ids needed to route the click back to its module.
     */
    private static final class ClickTarget {
        final PyModContainer module;
        final String screenId;
        final String widgetId;
        final int x, y, w, h;
        ClickTarget(PyModContainer module, String screenId, String widgetId, int x, int y, int w, int h) {
            this.module = module; this.screenId = screenId; this.widgetId = widgetId;
            this.x = x; this.y = y; this.w = w; this.h = h;
        }
        /**
         * The same pixels as drawn: with x=10 and w=20, any px from 10 through 29 hits.
         */
        boolean contains(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Rebuilt on every render and read on every tick. Targets are appended in module order, then
     * screen order, then widget order, and that order decides which target wins when rectangles
     * overlap.
     */
    private static final List<ClickTarget> CLICK_TARGETS = new ArrayList<>();
    private static boolean installed;
    /**
     * Left-button state from the previous tick, so holding the button down fires only once.
     */
    private static boolean mouseWasDown;

    private XmlHudRenderer() {}

    public static void install() {
        // Registering twice would run each callback twice per event.
        if (installed) return;
        installed = true;
        HudRenderCallback.EVENT.register(XmlHudRenderer::onRender);
        ClientTickEvents.END_CLIENT_TICK.register(XmlHudRenderer::onTick);
    }

    private static void onRender(class_332 ctx, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        // While field_1755 is set nothing is drawn, and the targets are emptied so a tick cannot
        // hit a widget that is no longer on screen.
        if (client.field_1755 != null) { CLICK_TARGETS.clear(); return; }

        Theme theme = Theme.current();
        CLICK_TARGETS.clear();
        for (PyModContainer module : PyModLoader.modules()) {
            if (!module.isActive()) continue;
            for (XmlGuiDef screen : module.xmlGuis()) {
                if (!screen.isHud()) continue;
                int ox = screen.x();
                int oy = screen.y();
                for (XmlGuiWidget w : screen.widgets()) {
                    int wx = ox + w.x();
                    int wy = oy + w.y();
                    drawWidget(ctx, theme, w, wx, wy);
                    if (w.hasInteraction()) {
                        // The stored rectangle uses the widget's declared w and h. For example, a
                        // widget at screen origin (5, 5) with offset (10, 20) and size 60×14 is
                        // hit from (15, 25) through (74, 38).
                        CLICK_TARGETS.add(new ClickTarget(module, screen.id(), w.id(), wx, wy, w.w(), w.h()));
                    }
                }
            }
        }
    }

    private static void drawWidget(class_332 ctx, Theme theme, XmlGuiWidget w, int x, int y) {
        // The style string is chosen by the theme's dark flag, so a widget can give separate
        // colours per theme. Any key missing from it falls back to the theme colour passed to
        // colorOf.
        String v = theme.isDark() ? w.styleDark() : w.styleLight();
        Map<String, String> style = parseStyle(v);
        int textColor = colorOf(style, "color", theme.textPrimary);

        switch (w.type()) {
            case LABEL -> ctx.method_51439(client().field_1772, class_2561.method_43470(w.text()), x, y, textColor, true);
            case DIVIDER -> {
                int c = colorOf(style, "color", theme.border);
                // Math.max keeps a divider at least one pixel tall even when its height is zero or
                // negative.
                ctx.method_25294(x, y, x + w.w(), y + Math.max(1, w.h()), c);
            }
            case BUTTON -> {
                int bg = colorOf(style, "bg", theme.accent);
                int border = colorOf(style, "border", theme.border);
                ctx.method_25294(x, y, x + w.w(), y + w.h(), bg);
                ctx.method_49601(x, y, w.w(), w.h(), border);
                // (h - 8) / 2 moves the text down by half the leftover height, e.g. 6 pixels for a
                // 20-pixel button. Button text defaults to opaque white rather than the theme text
                // colour.
                ctx.method_51439(client().field_1772, class_2561.method_43470(w.text()), x + 6, y + (w.h() - 8) / 2, colorOf(style, "color", 0xFFFFFFFF), true);
            }
            case CHECKBOX -> {
                int box = colorOf(style, "border", theme.border);
                int fill = colorOf(style, "bg", theme.panel);
                // The box is a fixed 12×12 square whatever the widget's size. The check mark fills
                // the inner 6×6 square, and the label starts 18 pixels to the right.
                ctx.method_25294(x, y, x + 12, y + 12, fill);
                ctx.method_49601(x, y, 12, 12, box);
                if (w.checked()) ctx.method_25294(x + 3, y + 3, x + 9, y + 9, colorOf(style, "color", theme.success));
                ctx.method_51439(client().field_1772, class_2561.method_43470(w.text()), x + 18, y + 2, textColor, true);
            }
            case SLIDER -> {
                int track = colorOf(style, "border", theme.border);
                int thumb = colorOf(style, "bg", theme.accent);
                ctx.method_25294(x, y + w.h() / 2 - 1, x + w.w(), y + w.h() / 2 + 1, track);
                double span = w.max() - w.min();
                // A zero or inverted range draws an empty bar instead of dividing by zero.
                // Otherwise, min 0, max 10 and value 2.5 give ratio 0.25, so a 100-wide slider
                // fills 25 pixels. Clamping keeps out-of-range values within the track.
                double ratio = span <= 0.0 ? 0.0 : (w.value() - w.min()) / span;
                int fw = (int) (w.w() * Math.max(0.0, Math.min(1.0, ratio)));
                ctx.method_25294(x, y + w.h() / 2 - 1, x + fw, y + w.h() / 2 + 1, thumb);
                // The caption, with the value to two decimals, sits 10 pixels above the widget's
                // top edge.
                ctx.method_51439(client().field_1772, class_2561.method_43470(w.text() + ": " + round(w.value())), x, y - 10, textColor, true);
            }
            case TEXT_FIELD -> {
                int bg = colorOf(style, "bg", theme.panel);
                int border = colorOf(style, "border", theme.border);
                ctx.method_25294(x, y, x + w.w(), y + w.h(), bg);
                ctx.method_49601(x, y, w.w(), w.h(), border);
                ctx.method_51439(client().field_1772, class_2561.method_43470(w.text()), x + 4, y + (w.h() - 8) / 2, textColor, true);
            }
            default -> { }
        }
    }

    private static void onTick(class_310 client) {
        if (client == null || client.method_22683() == null) return;
        // Button state is still tracked while field_1755 is set, so a button held as it closes is
        // not taken as a new press.
        if (client.field_1755 != null) { mouseWasDown = isMouseDown(client); return; }
        boolean down = isMouseDown(client);
        boolean pressed = down && !mouseWasDown;
        mouseWasDown = down;
        if (!pressed) return;

        long handle = client.method_22683().method_4490();
        double[] cx = new double[1];
        double[] cy = new double[1];
        GLFW.glfwGetCursorPos(handle, cx, cy);
        double scaleF = client.method_22683().method_4495();
        // GLFW reports window pixels, and dividing by the scale factor gives the GUI coordinates
        // the targets were stored in. For example, cursor (300, 150) at scale 3 becomes (100, 50).
        int px = (int) (cx[0] / scaleF);
        int py = (int) (cy[0] / scaleF);
        for (ClickTarget t : CLICK_TARGETS) {
            if (t.contains(px, py)) {
                // Only the first matching target receives the click.
                new XmlGuiBridge(t.module).trigger(t.screenId, t.widgetId);
                return;
            }
        }
    }

    private static boolean isMouseDown(class_310 client) {
        long handle = client.method_22683().method_4490();
        if (handle == 0L) return false;
        return GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }

    private static class_310 client() {
        return class_310.method_1551();
    }

    /**
     * Parses strings like "color: #fff; bg: #223344" into lower-cased keys and trimmed values.
     * Pieces without a colon, or with an empty key or value, are skipped, and a repeated key keeps
     * its last value.
     */
    private static Map<String, String> parseStyle(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isBlank()) return map;
        for (String part : raw.split(";")) {
            String[] kv = part.split(":", 2);
            if (kv.length != 2) continue;
            String key = kv[0].trim().toLowerCase();
            String val = kv[1].trim();
            if (!key.isEmpty() && !val.isEmpty()) map.put(key, val);
        }
        return map;
    }

    private static int colorOf(Map<String, String> style, String key, int fallback) {
        String v = style.get(key);
        if (v == null) return fallback;
        // Any parse failure, such as a wrong length or a non-hex digit, yields the fallback
        // instead of breaking the draw.
        try { return parseColor(v); } catch (RuntimeException e) { return fallback; }
    }

    private static int parseColor(String hex) {
        // Accepts three or six hex digits with an optional leading '#', and alpha is always forced
        // to opaque. "#f80" becomes 0xFFFF8800 by doubling each digit, and "336699" becomes
        // 0xFF336699.
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        int argb;
        switch (h.length()) {
            case 3 -> {
                int r = digit(h.charAt(0));
                int g = digit(h.charAt(1));
                int b = digit(h.charAt(2));
                argb = 0xFF000000 | (r << 20) | (r << 16) | (g << 12) | (g << 8) | (b << 4) | b;
            }
            case 6 -> argb = 0xFF000000
                    | (digit(h.charAt(0)) << 20)
                    | (digit(h.charAt(1)) << 16)
                    | (digit(h.charAt(2)) << 12)
                    | (digit(h.charAt(3)) << 8)
                    | (digit(h.charAt(4)) << 4)
                    | digit(h.charAt(5));
            default -> throw new IllegalArgumentException("bad color: " + hex);
        }
        return argb;
    }

    private static int digit(char c) {
        int d = Character.digit(c, 16);
        if (d < 0) throw new IllegalArgumentException("bad hex digit: " + c);
        return d;
    }

    private static String round(double v) {
        // Locale.ROOT keeps the decimal point a dot in every locale, so 2.5 shows as "2.50".
        return String.format(Locale.ROOT, "%.2f", v);
    }
}

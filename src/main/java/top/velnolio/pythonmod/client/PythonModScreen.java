/*
 * Shows a module browser built from PyModLoader.modules(), re-read on every frame and every input
 * event: a scrollable list on the left, details for one module on the right, and project, API and
 * runtime status in the header. The palette comes from Theme.current() on each draw, so a theme
 * change takes effect on the next frame. The fields selected and scroll are the only state shared
 * between the input handlers, which set them, and the renderers, which read them. All geometry
 * comes from the layout helpers, so click hit-testing and drawing use the same rectangles.
 */
package top.velnolio.pythonmod.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import top.velnolio.pythonmod.api.ApiVersion;
import top.velnolio.pythonmod.loader.Permission;
import top.velnolio.pythonmod.loader.PyModContainer;
import top.velnolio.pythonmod.loader.PyModLoader;
import top.velnolio.pythonmod.runtime.RuntimeProvisioner;

/**
 * Full-screen module browser: list of installed {@code .pymod} packages on the
 * left, details and permissions of the selected module on the right, runtime
 * status in the header.
 */
public final class PythonModScreen extends class_437 {

    /**
     * Layout constants in pixels; the list starts HEADER + 16 = 50 down and each module row is
     * ROW_HEIGHT tall.
     */
    private static final int MARGIN = 16;
    private static final int HEADER = 34;
    private static final int FOOTER = 32;
    private static final int ROW_HEIGHT = 30;
    private static final int LIST_WIDTH = 190;

    private final class_437 parent;
    /**
     * Index into modules(); it can go stale when the list shrinks, so renderDetail clamps it
     * before use.
     */
    private int selected;
    /**
     * Pixel offset of the list content, kept within 0 and the content height minus the visible
     * height by method_25401.
     */
    private int scroll;
    private class_4185 themeButton;

    public PythonModScreen(class_437 parent) {
        super(class_2561.method_43470("Python MOD"));
        this.parent = parent;
    }

    private List<PyModContainer> modules() {
        return PyModLoader.modules();
    }

    private int listX() {
        return MARGIN;
    }

    private int listY() {
        return HEADER + 16;
    }

    /**
     * Space between the list top and the footer: field_22790 - 50 - 32 - 16; with field_22790 =
     * 240 this gives 142.
     */
    private int listHeight() {
        return field_22790 - listY() - FOOTER - MARGIN;
    }

    /**
     * The details panel starts 10 px right of the list, at 16 + 190 + 10 = 216.
     */
    private int detailX() {
        return listX() + LIST_WIDTH + 10;
    }

    private int detailWidth() {
        return field_22789 - detailX() - MARGIN;
    }

    protected void method_25426() {
        int fy = field_22790 - FOOTER + 4;
        // Clicking cycles and saves the mode through Theme.cycleMode, then relabels the button
        // from the saved value.
        themeButton = method_37063(class_4185.method_46430(themeLabel(), btn -> {
            Theme.cycleMode();
            btn.method_25355(themeLabel());
        }).method_46434(MARGIN, fy, 96, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Open module folder"),
                b -> class_156.method_668().method_673(PyModLoader.modulesDir().toUri()))
            .method_46434(MARGIN + 102, fy, 140, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
            .method_46434(field_22789 - MARGIN - 90, fy, 90, 20).method_46431());
    }

    private class_2561 themeLabel() {
        return class_2561.method_43470("Theme: " + Theme.mode());
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left click (button 0) inside the list rectangle with at least one module can
        // select a row.
        List<PyModContainer> mods = modules();
        if (button == 0 && !mods.isEmpty() && mouseX >= listX() && mouseX <= listX() + LIST_WIDTH
            && mouseY >= listY() && mouseY <= listY() + listHeight()) {
            // Adds the scroll offset to map screen Y to content Y; 45 px below the list top with
            // scroll 30 gives (45 + 30) / 30 = 2, the third module.
            int index = (int) ((mouseY - listY() + scroll) / ROW_HEIGHT);
            if (index >= 0 && index < mods.size()) {
                selected = index;
                return true;
            }
        }
        // Clicks that miss a row fall through to the superclass, so the footer buttons still
        // receive them.
        return super.method_25402(mouseX, mouseY, button);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int content = modules().size() * ROW_HEIGHT;
        // Scrolling stops once the last row reaches the bottom; 10 modules give 300 px of content,
        // so with a 142 px list max is 158, and it is 0 when everything fits.
        int max = Math.max(0, content - listHeight());
        // Each unit of verticalAmount moves the list 18 px, and a positive amount scrolls toward
        // the top; the result is clamped to 0..max.
        scroll = Math.max(0, Math.min(max, scroll - (int) (verticalAmount * 18)));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        Theme t = Theme.current();
        context.method_25294(0, 0, field_22789, field_22790, t.background);

        renderHeader(context, t);
        renderList(context, t, mouseX, mouseY);
        renderDetail(context, t);

        // themeButton stays null until the footer buttons are added; relabelling every frame keeps
        // the label matching the saved mode even when it changes elsewhere.
        if (themeButton != null) {
            themeButton.method_25355(themeLabel());
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is filled by method_25394 with the theme colour.
    }

    private void renderHeader(class_332 ctx, Theme t) {
        ctx.method_25294(0, 0, field_22789, HEADER, t.panel);
        ctx.method_25294(0, HEADER - 1, field_22789, HEADER, t.border);
        ctx.method_25303(field_22793, "Python MOD", MARGIN, 8, t.textPrimary);
        String version = "v" + ApiVersion.projectVersion() + "  \u00b7  API " + ApiVersion.CURRENT;
        ctx.method_25303(field_22793, version, MARGIN + field_22793.method_1727("Python MOD") + 10, 9, t.textMuted);
        String rt = runtimeLine();
        // READY is drawn in the success colour, FAILED in danger, DOWNLOADING and CHECKING in
        // warning, and any other state in the muted colour.
        int rtColour = switch (RuntimeProvisioner.state()) {
            case READY -> t.success;
            case FAILED -> t.danger;
            case DOWNLOADING, CHECKING -> t.warning;
            default -> t.textMuted;
        };
        int rtWidth = field_22793.method_1727(rt);
        ctx.method_25303(field_22793, rt, field_22789 - MARGIN - rtWidth, 9, rtColour);
        ctx.method_25294(0, HEADER + 6, field_22789, HEADER + 7, 0x00000000);
    }

    private static String runtimeLine() {
        RuntimeProvisioner.State state = RuntimeProvisioner.state();
        if (state == RuntimeProvisioner.State.DOWNLOADING) {
            // progress() is scaled to a whole percentage, so 0.426 shows as "Runtime  43%".
            return "Runtime  " + Math.round(RuntimeProvisioner.progress() * 100.0) + "%";
        }
        // Other states show their lowercased constant name, so READY becomes "Runtime  ready".
        return "Runtime  " + state.name().toLowerCase(Locale.ROOT);
    }

    private void renderList(class_332 ctx, Theme t, int mouseX, int mouseY) {
        int x = listX();
        int y = listY();
        int w = LIST_WIDTH;
        int h = listHeight();
        ctx.method_25294(x, y, x + w, y + h, t.panel);
        ctx.method_49601(x, y, w, h, t.border);

        List<PyModContainer> mods = modules();
        if (mods.isEmpty()) {
            drawWrapped(ctx, t.textMuted, "No .pymod packages found. Use the button below to open the folder, drop one in, then restart the game.", x + 8, y + 10, w - 16);
            return;
        }

        // The method_44379 call bounds drawing to the panel interior. The matching method_44380
        // call at the end must still be reached, so any new early return belongs before this line.
        ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        for (int i = 0; i < mods.size(); i++) {
            PyModContainer mod = mods.get(i);
            // Row top in screen space; scrolling shifts every row up by the same offset.
            int ry = y + i * ROW_HEIGHT - scroll;
            // Skips rows that lie completely above or below the panel; rows that are only partly
            // visible are still drawn and cut off at the panel edge.
            if (ry + ROW_HEIGHT < y || ry > y + h) {
                continue;
            }
            boolean hover = mouseX >= x && mouseX <= x + w && mouseY >= ry && mouseY < ry + ROW_HEIGHT;
            // The selected row gets a highlight and an accent stripe on its left, and takes
            // priority over the hover fill.
            if (i == selected) {
                ctx.method_25294(x + 1, ry, x + w - 1, ry + ROW_HEIGHT - 1, t.rowHover);
                ctx.method_25294(x + 1, ry, x + 3, ry + ROW_HEIGHT - 1, t.accent);
            } else if (hover) {
                ctx.method_25294(x + 1, ry, x + w - 1, ry + ROW_HEIGHT - 1, t.panelAlt);
            }
            // w - 46 leaves room on the right for the status badge.
            ctx.method_25303(field_22793, trim(mod.metadata().name(), w - 46), x + 10, ry + 5, t.textPrimary);
            ctx.method_25303(field_22793, "v" + mod.metadata().version(), x + 10, ry + 16, t.textMuted);

            String badge = statusBadge(mod);
            int bw = field_22793.method_1727(badge);
            ctx.method_25303(field_22793, badge, x + w - bw - 8, ry + 11, statusColour(mod, t));
        }
        ctx.method_44380();
    }

    private void renderDetail(class_332 ctx, Theme t) {
        int x = detailX();
        int y = listY();
        int w = detailWidth();
        int h = listHeight();
        ctx.method_25294(x, y, x + w, y + h, t.panel);
        ctx.method_49601(x, y, w, h, t.border);

        List<PyModContainer> mods = modules();
        if (mods.isEmpty()) {
            String text = "Python MOD is running, but no modules are installed.\n\n"
                + "A .pymod package is a zip holding pymod.json and a src/ folder. "
                + "Every package must declare \"api_version\": " + ApiVersion.CURRENT
                + ", which is what lets this loader record the attribution required by section 6 of the Available License.";
            drawWrapped(ctx, t.textSecondary, text, x + 12, y + 12, w - 24);
            return;
        }

        // Clamps to 0..size-1 so a module list that shrank since the last click still yields a
        // valid index.
        selected = Math.max(0, Math.min(selected, mods.size() - 1));
        PyModContainer mod = mods.get(selected);
        int cy = y + 12;

        ctx.method_44379(x + 1, y + 1, x + w - 1, y + h - 1);
        ctx.method_25303(field_22793, mod.metadata().name(), x + 12, cy, t.textPrimary);
        cy += 13;
        ctx.method_25303(field_22793,
            mod.id() + "  \u00b7  v" + mod.metadata().version() + "  \u00b7  API " + mod.metadata().apiVersion(),
            x + 12, cy, t.textMuted);
        cy += 16;

        if (!mod.metadata().authors().isEmpty()) {
            ctx.method_25303(field_22793, "by " + String.join(", ", mod.metadata().authors()), x + 12, cy, t.textSecondary);
            cy += 14;
        }
        if (!mod.metadata().description().isBlank()) {
            // Wrapped text can span several lines, so cy continues from the Y that drawWrapped
            // returns.
            cy = drawWrapped(ctx, t.textSecondary, mod.metadata().description(), x + 12, cy, w - 24) + 6;
        }

        ctx.method_25294(x + 12, cy, x + w - 12, cy + 1, t.border);
        cy += 8;
        ctx.method_25303(field_22793, "Status", x + 12, cy, t.textMuted);
        ctx.method_25303(field_22793, statusBadge(mod), x + 80, cy, statusColour(mod, t));
        cy += 13;
        // The error text is shown only for modules that have one, wrapped in the danger colour.
        if (mod.error() != null) {
            cy = drawWrapped(ctx, t.danger, mod.error(), x + 12, cy, w - 24) + 4;
        }
        ctx.method_25303(field_22793, "Registered", x + 12, cy, t.textMuted);
        ctx.method_25303(field_22793, mod.summary(), x + 80, cy, t.textSecondary);
        cy += 13;
        ctx.method_25303(field_22793, "Load time", x + 12, cy, t.textMuted);
        ctx.method_25303(field_22793, mod.loadTimeMs() + " ms", x + 80, cy, t.textSecondary);
        cy += 16;

        ctx.method_25303(field_22793, "Permissions", x + 12, cy, t.textMuted);
        cy += 12;
        if (mod.metadata().permissions().isEmpty()) {
            ctx.method_25303(field_22793, "none \u2014 fully sandboxed", x + 20, cy, t.success);
            cy += 12;
        } else {
            for (Permission p : mod.metadata().permissions()) {
                // The switch has no default, so every risk level must map to a colour here.
                int colour = switch (p.risk()) {
                    case LOW -> t.textSecondary;
                    case MEDIUM -> t.accent;
                    case HIGH -> t.warning;
                    case CRITICAL -> t.danger;
                };
                ctx.method_25303(field_22793, "\u2022 " + p.id() + " \u2014 " + p.description(), x + 20, cy, colour);
                cy += 12;
            }
        }

        cy += 6;
        ctx.method_25294(x + 12, cy, x + w - 12, cy + 1, t.border);
        cy += 8;
        cy = drawWrapped(ctx, t.textMuted, mod.metadata().attribution(), x + 12, cy, w - 24) + 8;

        List<String> log = mod.logTail();
        if (!log.isEmpty()) {
            ctx.method_25303(field_22793, "Recent output", x + 12, cy, t.textMuted);
            cy += 12;
            // Shows at most the last 8 log lines; with 20 lines, indexes 12 to 19.
            int from = Math.max(0, log.size() - 8);
            for (int i = from; i < log.size(); i++) {
                ctx.method_25303(field_22793, trim(log.get(i), w - 32), x + 20, cy, t.textSecondary);
                cy += 10;
            }
        }
        ctx.method_44380();
    }

    /** Draws wrapped text and returns the y coordinate after the last line. */
    private int drawWrapped(class_332 ctx, int colour, String text, int x, int y, int wrapWidth) {
        int cy = y;
        // The limit -1 keeps trailing empty strings, so a closing blank line still adds its gap.
        for (String paragraph : text.split("\n", -1)) {
            // An empty paragraph adds a 6 px gap instead of a line, so "a\n\nb", with each part
            // fitting one line, returns y + 11 + 6 + 11 = y + 28.
            if (paragraph.isEmpty()) {
                cy += 6;
                continue;
            }
            for (class_5481 line : field_22793.method_1728(class_2561.method_43470(paragraph), wrapWidth)) {
                ctx.method_35720(field_22793, line, x, cy, colour);
                cy += 11;
            }
        }
        return cy;
    }

    private String trim(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        // Reserves 8 px for the appended ellipsis and never cuts to less than 8 px; a 144 px limit
        // cuts the text to 136 px.
        return field_22793.method_27523(text, Math.max(8, maxWidth - 8)) + "\u2026";
    }

    /**
     * With no default, this switch covers all five statuses.
     */
    private static String statusBadge(PyModContainer mod) {
        return switch (mod.status()) {
            case LOADED -> "active";
            case FAILED -> "failed";
            case DISABLED -> "off";
            case VALIDATED -> "pending";
            case DISCOVERED -> "found";
        };
    }

    private static int statusColour(PyModContainer mod, Theme t) {
        // default covers VALIDATED and DISCOVERED, the states that are neither loaded, failed nor
        // disabled.
        return switch (mod.status()) {
            case LOADED -> t.success;
            case FAILED -> t.danger;
            case DISABLED -> t.textMuted;
            default -> t.warning;
        };
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * The gui.done button also ends here; the parent screen is only restored when field_22787 is
     * non-null.
     */
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }
}

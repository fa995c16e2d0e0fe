/*
 * Lets a module's scripts fire the click and follow scripts of widgets declared in its XML GUIs,
 * and list or count those GUIs. trigger finds the screen by id among the module's XML GUIs, then
 * finds the widget, then hands off to runClickThenFollow. That method resolves each script path
 * against the module's extracted root and runs it through PythonEngine. Each failed lookup logs a
 * warning and returns false instead of throwing into the guest.
 */
package top.velnolio.pythonmod.api;

import java.nio.file.Files;
import java.nio.file.Path;

import org.graalvm.polyglot.HostAccess;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.loader.PyModContainer;
import top.velnolio.pythonmod.runtime.PythonEngine;

/** Drives an XML GUI's widget callbacks from sibling scripts. */
public final class XmlGuiBridge {

    private final PyModContainer module;

    public XmlGuiBridge(PyModContainer module) {
        this.module = module;
    }

    /** Run {@code click} then {@code follow} for the named widget on the named screen. */
    @HostAccess.Export
    public boolean trigger(String screenId, String widgetId) {
        // Null ids return false without logging anything.
        if (screenId == null || widgetId == null) return false;
        XmlGuiDef screen = null;
        for (XmlGuiDef def : module.xmlGuis()) {
            // If two screens share an id, the first one in the module's list wins.
            if (screenId.equals(def.id())) { screen = def; break; }
        }
        if (screen == null) {
            PythonMod.LOGGER.warn("[Python MOD] xmlgui.trigger({}, {}): no such screen in {}",
                    screenId, widgetId, module.id());
            return false;
        }
        XmlGuiWidget widget = screen.findWidget(widgetId);
        if (widget == null) {
            PythonMod.LOGGER.warn("[Python MOD] xmlgui.trigger({}, {}): no such widget in {}",
                    screenId, widgetId, module.id());
            return false;
        }
        if (!widget.hasInteraction()) {
            PythonMod.LOGGER.warn("[Python MOD] xmlgui.trigger({}, {}): widget has no scripts",
                    screenId, widgetId);
            return false;
        }
        return runClickThenFollow(module, widget);
    }

    /** Comma-separated list of XML GUI screen ids, each followed by its show page in parentheses. */
    @HostAccess.Export
    public String list_screens() {
        StringBuilder sb = new StringBuilder();
        for (XmlGuiDef def : module.xmlGuis()) {
            // A comma goes only between entries, e.g. "main(home),settings(opts)"; no GUIs gives
            // an empty string.
            if (sb.length() > 0) sb.append(",");
            sb.append(def.id()).append("(").append(def.showPage()).append(")");
        }
        return sb.toString();
    }

    @HostAccess.Export
    public int count() {
        return module.xmlGuiCount();
    }

    /** Runs the widget's click script, then its follow script; false if either fails. */
    static boolean runClickThenFollow(PyModContainer module, XmlGuiWidget widget) {
        Path root = module.extractedRoot();
        // ok starts true, so a widget with neither script reports success. The follow script still
        // runs when the click script failed.
        boolean ok = true;
        if (widget.clickScript() != null) {
            if (!PythonEngine.runScript(module, resolve(root, widget.clickScript()))) ok = false;
        }
        if (widget.followScript() != null) {
            if (!PythonEngine.runScript(module, resolve(root, widget.followScript()))) ok = false;
        }
        return ok;
    }

    /**
     * For "a.py", tries root/a.py, then root/gui/a.py. If neither is a regular file, it returns
     * the first path, so the failure appears when runScript tries it.
     */
    static Path resolve(Path root, String relative) {
        Path direct = root.resolve(relative);
        if (Files.isRegularFile(direct)) return direct;
        Path inGui = root.resolve("gui").resolve(relative);
        if (Files.isRegularFile(inGui)) return inGui;
        return direct;
    }
}

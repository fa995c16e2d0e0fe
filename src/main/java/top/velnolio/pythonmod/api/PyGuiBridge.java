package top.velnolio.pythonmod.api;

import org.graalvm.polyglot.HostAccess;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.loader.PyModContainer;

/**
 * The Python GUI subsystem.
 *
 * <p>Scripts build a screen as a {@link PyScreenDef} and open it. Rendering is delegated to a
 * {@link Host} installed on the client; on a dedicated server no host is installed, so opening a
 * screen logs a warning and toasts are only logged.
 */
public final class PyGuiBridge {

    /** Client-installed renderer. {@code null} on a dedicated server. */
    private static volatile Host host = null;

    /** Renderer capability installed by the client bootstrap. */
    public interface Host {
        /** Build and open a window realised from {@code screen}. */
        void open(PyScreenDef screen);

        /** Close the currently-open script screen, if any. */
        void close();

        /** Present a transient in-game notification. */
        void toast(String title, String description);
    }

    /** Installs the renderer. */
    public static void host(final Host newHost) {
        // Replaces any earlier host, and passing null removes it. The field is volatile, so other
        // threads see the change.
        host = newHost;
    }

    /** {@code true} when a renderer is installed, i.e. we are on a client that can show a GUI. */
    public static boolean hasHost() {
        return host != null;
    }

    /**
     * Opens {@code definition} through the installed renderer.
     *
     * @return {@code false} (after logging a warning) when no renderer is installed
     */
    static boolean request(final PyScreenDef definition) {
        // The host is read once into a local, so a concurrent host change cannot make the null
        // check and the open call use different hosts.
        final Host current = host;
        if (current == null) {
            PythonMod.LOGGER.warn("[Python MOD] '{}' tried to open a screen with no client attached "
                            + "(dedicated server). The call was ignored.",
                    definition.module().id());
            return false;
        }
        current.open(definition);
        // A screen is counted only after it was handed to a host.
        definition.module().countScreen();
        return true;
    }

    private final PyModContainer module;

    public PyGuiBridge(final PyModContainer module) {
        this.module = module;
    }

    /** Create a new, empty screen with the given title. */
    @HostAccess.Export
    public PyScreenDef screen(final String title) {
        return new PyScreenDef(module, title);
    }

    /** True when a GUI can actually be shown right now (a client is attached). */
    @HostAccess.Export
    public boolean is_available() {
        // Gives the same answer as hasHost(), exposed to scripts.
        return host != null;
    }

    /** Close the script screen currently open, if any. */
    @HostAccess.Export
    public void close() {
        final Host current = host;
        if (current != null) {
            current.close();
        }
    }

    /**
     * Show a transient in-game notification. Without a renderer the toast is only logged. A
     * {@code null} title falls back to the module name, a {@code null} description to empty text.
     */
    @HostAccess.Export
    public void toast(final String title, final String description) {
        final Host current = host;
        if (current == null) {
            // Without a renderer no fallbacks apply, so null arguments are logged as "null".
            PythonMod.LOGGER.info("[Python MOD] [{}] toast: {} — {}", module.id(), title, description);
            return;
        }
        // The fallbacks apply only when a toast reaches the renderer.
        current.toast(title == null ? module.metadata().name() : title,
                description == null ? "" : description);
    }
}

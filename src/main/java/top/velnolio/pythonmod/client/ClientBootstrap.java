package top.velnolio.pythonmod.client;

import top.velnolio.pythonmod.api.PyGuiBridge;

/**
 * Wires the client-only pieces of the framework together:
 * the {@link PyGuiBridge} host, the client tick event, and the XML HUD
 * renderer.
 */
public final class ClientBootstrap {

    private static boolean installed;

    private ClientBootstrap() {
    }

    /**
     * Repeat calls return early, so the host and the tick and HUD handlers are registered only
     * once.
     */
    public static void install() {
        if (installed) {
            return;
        }
        installed = true;
        PyGuiBridge.host(new ClientGuiHost());
        PyClientEvents.install();
        XmlHudRenderer.install();
    }
}

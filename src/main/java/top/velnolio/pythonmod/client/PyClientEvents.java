/*
 * Registers one end-of-client-tick listener that dispatches a fresh Client wrapper around the game
 * client to scripts subscribed to CLIENT_TICK. The wrapper's exported methods are what scripts can
 * call. install() is guarded by a static flag, so repeated calls register the listener only once.
 */
package top.velnolio.pythonmod.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

import org.graalvm.polyglot.HostAccess;

import top.velnolio.pythonmod.api.PyEventBridge;
import top.velnolio.pythonmod.api.PyWrappers;

/**
 * Client-side event registrations bridged to Python scripts.
 */
public final class PyClientEvents {

    private static boolean installed;

    private PyClientEvents() {
    }

    public static void install() {
        if (installed) {
            return;
        }
        installed = true;
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Checking for listeners first avoids allocating a wrapper on every tick when no
            // script is listening.
            if (PyEventBridge.hasListeners(PyEventBridge.CLIENT_TICK)) {
                PyEventBridge.dispatch(PyEventBridge.CLIENT_TICK, new Client(client));
            }
        });
    }

    /** Client tick context exposed to scripts. */
    public static final class Client {
        private final class_310 client;

        public Client(class_310 client) {
            this.client = client;
        }

        @HostAccess.Export
        public boolean is_in_game() {
            // Both field_1687 and field_1724 must be non-null, and these are the same fields that
            // player() and world() test before wrapping.
            return client.field_1687 != null && client.field_1724 != null;
        }

        @HostAccess.Export
        public PyWrappers.Player player() {
            // Gives the script null rather than wrapping an absent field_1724.
            return client.field_1724 == null ? null : new PyWrappers.Player(client.field_1724);
        }

        @HostAccess.Export
        public PyWrappers.World_ world() {
            return client.field_1687 == null ? null : new PyWrappers.World_(client.field_1687);
        }

        @HostAccess.Export
        public int fps() {
            return client.method_47599();
        }

        @HostAccess.Export
        public int window_width() {
            return client.method_22683().method_4480();
        }

        @HostAccess.Export
        public int window_height() {
            return client.method_22683().method_4507();
        }
    }
}

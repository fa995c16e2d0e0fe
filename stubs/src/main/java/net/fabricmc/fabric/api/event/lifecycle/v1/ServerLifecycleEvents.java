// Stand-in for Fabric API's ServerLifecycleEvents: server started, stopping and stopped.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {

    /** A listener given the server. */
    @FunctionalInterface
    public interface ServerCallback {
        /**
         * Fabric API gives each event its own callback interface; here all three share this one.
         */
        void onServer(MinecraftServer server);
    }

    public static final Event<ServerCallback> SERVER_STARTED = create();
    public static final Event<ServerCallback> SERVER_STOPPING = create();
    public static final Event<ServerCallback> SERVER_STOPPED = create();

    private ServerLifecycleEvents() {}

    private static Event<ServerCallback> create() {
        return new Event<>(listeners -> server -> listeners.forEach(l -> l.onServer(server)));
    }
}

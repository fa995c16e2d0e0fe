package top.velnolio.pythonmod.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;

import org.graalvm.polyglot.HostAccess;
import org.graalvm.polyglot.Value;

import top.velnolio.pythonmod.PythonMod;
import top.velnolio.pythonmod.loader.PyModContainer;
import top.velnolio.pythonmod.runtime.PythonEngine;

/**
 * Python-side event subscription bus.
 *
 * <p>Scripts subscribe to one of a fixed set of named events; the Fabric hooks installed by
 * {@link #installServerHooks()} dispatch them. Callbacks are stored with the registering module
 * so {@link #removeModule(String)} can drop a module's hooks.
 */
public final class PyEventBridge {

    // --- Event names -------------------------------------------------------

    /** Fired once per server tick with a {@link PyWrappers.Server}. */
    public static final String SERVER_TICK = "server_tick";
    /** Fired once when the server is fully started. */
    public static final String SERVER_STARTED = "server_started";
    /** Fired once as the server begins shutting down. */
    public static final String SERVER_STOPPING = "server_stopping";
    /** Fired when a player finishes joining, with a {@link PyWrappers.Player}. */
    public static final String PLAYER_JOIN = "player_join";
    /** Fired when a player disconnects. */
    public static final String PLAYER_LEAVE = "player_leave";
    /** Fired when a player breaks a block: {@code (player, pos, block)}. */
    public static final String BLOCK_BREAK = "block_break";
    /** Fired when a player right-clicks a block: {@code (player, pos)}. */
    public static final String BLOCK_USE = "block_use";
    /** Fired when a player uses an item (right-click in air): {@code (player)}. */
    public static final String ITEM_USE = "item_use";
    /** Client tick event. */
    public static final String CLIENT_TICK = "client_tick";

    /**
     * Names are checked after trimming and lowercasing, so " Server_Tick " subscribes to
     * server_tick.
     */
    private static final Set<String> KNOWN = Set.of(
            SERVER_TICK, SERVER_STARTED, SERVER_STOPPING,
            PLAYER_JOIN, PLAYER_LEAVE,
            BLOCK_BREAK, BLOCK_USE, ITEM_USE,
            CLIENT_TICK);

    // --- Registry ----------------------------------------------------------

    private record Hook(PyModContainer module, Value callback) {}

    /**
     * Every read and write happens while synchronized on this map.
     */
    private static final Map<String, List<Hook>> HOOKS = new LinkedHashMap<>();
    /**
     * Guards against registering the Fabric callbacks twice, which would make every event fire
     * twice.
     */
    private static boolean serverHooksInstalled = false;

    private final PyModContainer module;

    public PyEventBridge(final PyModContainer module) {
        this.module = module;
    }

    /**
     * Subscribe to a named event. Unknown names are rejected with a clear log line, so a typo
     * fails fast instead of silently never firing.
     *
     * @return {@code true} when the subscription was installed.
     */
    @HostAccess.Export
    public boolean on(final String event, final Value callback) {
        if (event == null || callback == null) {
            return false;
        }
        final String name = event.trim().toLowerCase(Locale.ROOT);
        if (!KNOWN.contains(name)) {
            PythonMod.LOGGER.error("[Python MOD] '{}' subscribed to unknown event '{}'. Valid events: {}",
                    module.id(), event, String.join(", ", new TreeSet<>(KNOWN)));
            return false;
        }
        synchronized (HOOKS) {
            // There is no de-duplication. The same callback subscribed twice runs twice per event.
            HOOKS.computeIfAbsent(name, k -> new ArrayList<>()).add(new Hook(module, callback));
        }
        // Only accepted subscriptions are counted.
        module.countEventHook();
        return true;
    }

    /** Returns a snapshot of the callbacks subscribed to {@code event}. */
    private static List<Hook> hooksFor(final String event) {
        synchronized (HOOKS) {
            final List<Hook> hooks = HOOKS.get(event);
            // Returns a copy, so dispatch iterates without holding the lock and a callback can
            // subscribe or remove hooks mid-dispatch.
            return hooks == null || hooks.isEmpty() ? Collections.emptyList() : new ArrayList<>(hooks);
        }
    }

    /** Fires an event to every active subscribed module. Calls run on the caller's thread. */
    public static void dispatch(final String event, final Object... args) {
        final List<Hook> hooks = hooksFor(event);
        if (hooks.isEmpty()) {
            return;
        }
        for (final Hook hook : hooks) {
            // Hooks of inactive modules are skipped but stay stored until removeModule or clear
            // runs.
            if (hook.module().isActive()) {
                // Callbacks run one after another in subscription order, on the thread that fired
                // the event.
                PythonEngine.invoke(hook.module(), hook.callback(), args);
            }
        }
    }

    /** {@code true} if anything is subscribed to {@code event} — lets hot paths skip wrapping. */
    public static boolean hasListeners(final String event) {
        synchronized (HOOKS) {
            final List<Hook> hooks = HOOKS.get(event);
            return hooks != null && !hooks.isEmpty();
        }
    }

    /** Drops every hook owned by {@code moduleId}. */
    public static void removeModule(final String moduleId) {
        synchronized (HOOKS) {
            for (final List<Hook> hooks : HOOKS.values()) {
                // The lists are emptied but the event keys stay, which is why hasListeners also
                // checks isEmpty.
                hooks.removeIf(hook -> hook.module().id().equals(moduleId));
            }
        }
    }

    /** Removes every hook — run on server stop. */
    public static void clear() {
        synchronized (HOOKS) {
            HOOKS.clear();
        }
    }

    // --- Server bootstrap --------------------------------------------------

    /**
     * Installs the Fabric hooks that pump game events into {@link #dispatch}. Only the first call
     * has any effect.
     */
    public static void installServerHooks() {
        if (serverHooksInstalled) {
            return;
        }
        serverHooksInstalled = true;

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Checking first avoids allocating a Server wrapper on every tick when nothing
            // listens.
            if (hasListeners(SERVER_TICK)) {
                dispatch(SERVER_TICK, new PyWrappers.Server(server));
            }
        });
        // These events dispatch unconditionally, and dispatch returns early when there are no
        // hooks.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> dispatch(SERVER_STARTED, new PyWrappers.Server(server)));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> dispatch(SERVER_STOPPING, new PyWrappers.Server(server)));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                dispatch(PLAYER_JOIN, new PyWrappers.Player(handler.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                dispatch(PLAYER_LEAVE, new PyWrappers.Player(handler.field_14140)));

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) ->
                dispatch(BLOCK_BREAK, new PyWrappers.Player(player), new PyWrappers.Pos(pos),
                        new PyWrappers.BlockInfo(state)));
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // hasListeners is checked first, so world.method_8608() is only called when someone
            // listens. The event is dispatched only when that call returns false.
            if (hasListeners(BLOCK_USE) && !world.method_8608()) {
                dispatch(BLOCK_USE, new PyWrappers.Player(player), new PyWrappers.Pos(hitResult.method_17777()));
            }
            // Script callbacks cannot change the outcome, because class_1269.field_5811 is
            // returned every time.
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (hasListeners(ITEM_USE) && !world.method_8608()) {
                dispatch(ITEM_USE, new PyWrappers.Player(player));
            }
            // Whatever the scripts do, method_22430 is applied to the stack from
            // player.method_5998(hand).
            return class_1271.method_22430(player.method_5998(hand));
        });

        PythonMod.LOGGER.info("[Python MOD] Server event hooks installed");
    }

}

// Stand-in for the running Minecraft game: builds the client, starts the server and plays it from a console.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7706;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * The game the mods run in. {@link #create} builds the client (client side only) before the
 * mods' main entry points; {@link #play} starts the server and reads console commands, one a
 * line, until the end of input ({@code stop} stops the server; a dedicated server then exits,
 * a client goes on). What the game shows is printed with a
 * {@code [game] } prefix.
 */
public final class Game {

    /** GLFW codes of the named keys {@code key} accepts besides letters and digits. */
    private static final Map<String, Integer> NAMED_KEYS = Map.of(
            "ESCAPE", 256, "ENTER", 257, "TAB", 258, "BACKSPACE", 259);

    /** The commands a client still takes once its integrated server has stopped. */
    private static final Set<String> CLIENT_COMMANDS = Set.of("tick", "key", "frame", "click", "scroll", "type");

    private static EnvType side = EnvType.CLIENT;
    private static PrintStream out = System.out;

    private static MinecraftServer server;
    private static final PacketSender SENDER = new PacketSender() {};
    /** Joined players by name, in join order. */
    private static final Map<String, class_3244> CONNECTIONS = new LinkedHashMap<>();

    private Game() {}

    /** Builds the game; on the client side this makes the client instance. */
    public static void create(final EnvType side, final Path gameDir) {
        Game.side = side;
        if (side == EnvType.CLIENT) {
            new class_310(gameDir);
        }
    }

    /** Prints one thing the game shows. */
    public static void show(final String line) {
        out.println("[game] " + line);
    }

    /** Starts the server, then runs the console on {@code in}; the server stops at stop or the end of input. */
    public static void play(final InputStream in, final PrintStream out) throws IOException {
        Game.out = out;
        startServer();

        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("stop")) {
                stopServer();
                // A dedicated server exits; a client goes on without its integrated server.
                if (side == EnvType.SERVER) {
                    break;
                }
                continue;
            }
            // A client opens another world once its integrated server has stopped.
            if (line.equals("start") && server == null) {
                startServer();
                continue;
            }
            if (server == null && !CLIENT_COMMANDS.contains(line.split("\\s+", 2)[0])) {
                out.println("(the server has stopped: " + line + " ignored)");
                continue;
            }
            try {
                run(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).strip() : "");
            } catch (final RuntimeException e) {
                out.println("! " + line + " failed: " + e);
                e.printStackTrace(out);
            }
        }
        stopServer();
    }

    private static void startServer() {
        server = new MinecraftServer();
        seed(server.world());
        show("server started on the " + side.name().toLowerCase(Locale.ROOT) + " side");
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServer(server);
    }

    private static void stopServer() {
        if (server == null) {
            return;
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServer(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServer(server);
        server = null;
        CONNECTIONS.clear();
        final class_310 client = class_310.method_1551();
        // The client leaves the world with it.
        if (client != null) {
            client.field_1724 = null;
            client.field_1687 = null;
        }
        show("server stopped");
    }

    /** Stone under the spawn point, dirt below it. */
    private static void seed(final class_3218 world) {
        final class_2680 stone = block("minecraft:stone");
        final class_2680 dirt = block("minecraft:dirt");
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                world.method_8501(new class_2338(x, 63, z), stone);
                world.method_8501(new class_2338(x, 62, z), dirt);
            }
        }
    }

    private static class_2680 block(final String id) {
        return class_7923.field_41175.method_10223(class_2960.method_12829(id)).method_9564();
    }

    /* ─── Commands ─── */

    private static void run(final String command, final String rest) {
        final String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "join" -> join(rest);
            case "leave" -> leave(rest);
            case "tick" -> tick(args.length > 0 ? Integer.parseInt(args[0]) : 1);
            case "break" -> breakBlock(pos(args));
            case "useblock" -> useBlock(pos(args));
            case "useitem" -> useItem();
            case "tab" -> tab(rest);
            case "key", "frame", "click", "scroll", "type" -> {
                final class_310 client = class_310.method_1551();
                if (client == null) {
                    out.println("(no client on the server side: " + command + " ignored)");
                    return;
                }
                switch (command) {
                    case "key" -> {
                        client.pressKey(keyCode(rest));
                        client.tick();
                    }
                    case "frame" -> client.renderFrame().forEach(out::println);
                    case "click" -> client.click(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                    case "scroll" -> client.scroll(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                            Double.parseDouble(args[2]));
                    default -> client.type(rest);
                }
            }
            default -> out.println("(unknown command; use join, leave, tick, break, useblock, useitem, key, "
                    + "frame, click, scroll, type, tab, stop or start)");
        }
    }

    private static void join(final String name) {
        final class_3222 player = new class_3222(server.world(), name);
        final class_3244 handler = new class_3244(player);
        server.method_3760().method_14571().add(player);
        CONNECTIONS.put(name, handler);
        show(name + " joined the game");
        final class_310 client = class_310.method_1551();
        // The first player to join plays on this client.
        if (client != null && client.field_1724 == null) {
            client.field_1687 = new class_638(server.world());
            client.field_1724 = new class_746(client.field_1687, name);
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, SENDER, server);
    }

    private static void leave(final String name) {
        final class_3244 handler = CONNECTIONS.remove(name);
        if (handler == null) {
            out.println("(" + name + " is not in the game)");
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, server);
        server.method_3760().method_14571().remove(handler.field_14140);
        show(name + " left the game");
        final class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.method_5477().getString().equals(name)) {
            client.field_1724 = null;
            client.field_1687 = null;
        }
    }

    private static void tick(final int count) {
        final class_310 client = class_310.method_1551();
        for (int i = 0; i < count; i++) {
            if (server != null) {
                server.tick();
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            }
            if (client != null) {
                client.tick();
            }
        }
    }

    private static void breakBlock(final class_2338 pos) {
        final class_3222 player = actor();
        if (player == null) {
            return;
        }
        final class_1937 world = player.method_37908();
        final class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            out.println("(nothing to break at " + pos + ")");
            return;
        }
        world.method_8501(pos, block("minecraft:air"));
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
    }

    /** The client fires the callback for its own player first, then the server. */
    private static void useBlock(final class_2338 pos) {
        final class_3222 player = actor();
        if (player == null) {
            return;
        }
        final class_1657 local = localCopy(player);
        if (local != null) {
            UseBlockCallback.EVENT.invoker().interact(local, local.method_37908(), class_1268.MAIN_HAND, new class_3965(pos));
        }
        UseBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.MAIN_HAND, new class_3965(pos));
    }

    private static void useItem() {
        final class_3222 player = actor();
        if (player == null) {
            return;
        }
        final class_1657 local = localCopy(player);
        if (local != null) {
            UseItemCallback.EVENT.invoker().interact(local, local.method_37908(), class_1268.MAIN_HAND);
        }
        UseItemCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.MAIN_HAND);
    }

    /** Collects a creative tab named by its key's path (e.g. building_blocks) and prints its entries. */
    private static void tab(final String name) {
        for (final class_5321<class_1761> key : class_7706.ALL) {
            if (key.method_29177().toString().equals("minecraft:" + name)) {
                final FabricItemGroupEntries entries = new FabricItemGroupEntries();
                ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(entries);
                final StringJoiner ids = new StringJoiner(", ");
                for (final class_1792 item : entries.items()) {
                    ids.add(class_7923.field_41178.method_10221(item).toString());
                }
                show("tab " + name + ": " + (ids.length() == 0 ? "(no added entries)" : ids));
                return;
            }
        }
        final StringJoiner names = new StringJoiner(", ");
        class_7706.ALL.forEach(key -> names.add(key.method_29177().toString().substring("minecraft:".length())));
        out.println("(no tab " + name + "; tabs: " + names + ")");
    }

    /* ─── Helpers ─── */

    /** The last player to join, or null (and a note) when nobody is in the game. */
    private static class_3222 actor() {
        final List<class_3244> all = new ArrayList<>(CONNECTIONS.values());
        if (all.isEmpty()) {
            out.println("(no player in the game; join one first)");
            return null;
        }
        return all.get(all.size() - 1).field_14140;
    }

    /** The client's player when it is {@code player}, else null. */
    private static class_1657 localCopy(final class_3222 player) {
        final class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return null;
        }
        return client.field_1724.method_5477().getString().equals(player.method_5477().getString()) ? client.field_1724 : null;
    }

    private static class_2338 pos(final String[] args) {
        return new class_2338(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }

    /** A letter or digit is its own GLFW code (P is 80); a few keys go by name. */
    private static int keyCode(final String key) {
        final String k = key.toUpperCase(Locale.ROOT);
        if (k.matches("[A-Z0-9]")) {
            return k.charAt(0);
        }
        final Integer code = NAMED_KEYS.get(k);
        if (code == null) {
            throw new IllegalArgumentException("unknown key " + key);
        }
        return code;
    }
}

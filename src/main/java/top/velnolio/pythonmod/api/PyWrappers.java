/*
 * Wraps player, world, server, block-position and block-state objects so Python scripts reach only
 * the methods marked for export. Each wrapper except Pos holds one underlying object captured at
 * construction and reads through to it on every call. Pos instead copies three ints and does not
 * change afterwards. Player hands out World_ and Pos wrappers, and Server hands out Player
 * wrappers, so a script can move between them without touching the underlying types.
 */
package top.velnolio.pythonmod.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.graalvm.polyglot.HostAccess;

/**
 * Thin, explicitly-exported value wrappers around the handful of Minecraft
 * objects scripts touch, giving the {@code mc.*} API a stable surface.
 * <p>
 * Each method is annotated {@link HostAccess.Export} so it is reachable from
 * the Python guest; everything else stays hidden.
 */
public final class PyWrappers {

    /**
     * Private constructor: the outer class only groups the nested wrappers and is never
     * instantiated.
     */
    private PyWrappers() {}

    public static final class Player {
        private final class_1657 player;

        public Player(class_1657 player) {
            this.player = player;
        }

        @HostAccess.Export
        public String name() {
            return player.method_5477().getString();
        }

        @HostAccess.Export
        public String uuid() {
            return player.method_5845();
        }

        @HostAccess.Export
        public double x() {
            return player.method_23317();
        }

        @HostAccess.Export
        public double y() {
            return player.method_23318();
        }

        @HostAccess.Export
        public double z() {
            return player.method_23321();
        }

        @HostAccess.Export
        public float health() {
            return player.method_6032();
        }

        @HostAccess.Export
        public boolean is_creative() {
            return player.method_7337();
        }

        @HostAccess.Export
        public boolean is_sneaking() {
            return player.method_5715();
        }

        /**
         * Same text conversion as send_actionbar; the two differ only in the boolean passed, false
         * here and true there.
         */
        @HostAccess.Export
        public void send_message(String message) {
            player.method_7353(class_2561.method_43470(message), false);
        }

        @HostAccess.Export
        public void send_actionbar(String message) {
            player.method_7353(class_2561.method_43470(message), true);
        }

        /**
         * Returns false and gives nothing when the id does not parse, when the lookup returns
         * null, or when it returns class_1802.field_8162. A count of 0 or -5 is raised to a stack
         * of 1.
         */
        @HostAccess.Export
        public boolean give(String itemId, int count) {
            class_2960 id = class_2960.method_12829(itemId);
            if (id == null) return false;
            class_1792 item = class_7923.field_41178.method_10223(id);
            if (item == null || item == class_1802.field_8162) return false;
            player.method_7270(new class_1799(item, Math.max(1, count)));
            return true;
        }

        @HostAccess.Export
        public World_ world() {
            // Builds a new World_ on each call, so a World_ kept by the script stays bound to the
            // world captured at that call.
            return new World_(player.method_37908());
        }

        @HostAccess.Export
        public Pos pos() {
            // The coordinates are copied, so this Pos does not follow the player's later movement.
            return new Pos(player.method_24515());
        }
    }

    /** Named {@code World_} to avoid clashing with the vanilla world class. */
    public static final class World_ {
        private final class_1937 world;

        public World_(class_1937 world) {
            this.world = world;
        }

        @HostAccess.Export
        public boolean is_client() {
            return world.method_8608();
        }

        @HostAccess.Export
        public long time() {
            return world.method_8510();
        }

        @HostAccess.Export
        public long time_of_day() {
            // The remainder keeps the value below 24000; e.g. 50000 gives 2000. Java's % keeps the
            // sign of the left operand.
            return world.method_8532() % 24000L;
        }

        @HostAccess.Export
        public boolean is_raining() {
            return world.method_8419();
        }

        @HostAccess.Export
        public String dimension() {
            return world.method_27983().method_29177().toString();
        }

        @HostAccess.Export
        public String get_block(int x, int y, int z) {
            class_2680 state = world.method_8320(new class_2338(x, y, z));
            // Looks up the block of the state at that position and returns its registry id as a
            // string.
            return class_7923.field_41175.method_10221(state.method_26204()).toString();
        }

        @HostAccess.Export
        public boolean set_block(int x, int y, int z, String blockId) {
            // A string that does not parse gives null, and false is returned before the world is
            // touched.
            class_2960 id = class_2960.method_12829(blockId);
            if (id == null) return false;
            class_2248 block = class_7923.field_41175.method_10223(id);
            // An unknown id would give the registry's default, air, so it is checked for first.
            if (block == null || !class_7923.field_41175.method_10250(id)) return false;
            // The boolean comes straight from the world call, so a refused placement reports
            // false.
            return world.method_8501(new class_2338(x, y, z), block.method_9564());
        }
    }

    public static final class Server {
        private final MinecraftServer server;

        public Server(MinecraftServer server) {
            this.server = server;
        }

        @HostAccess.Export
        public int player_count() {
            return server.method_3788();
        }

        @HostAccess.Export
        public long tick_count() {
            return server.method_3780();
        }

        @HostAccess.Export
        public List<Player> players() {
            // A new list is built on every call, so a script that edits it does not change the
            // server's own player list.
            List<Player> out = new ArrayList<>();
            for (class_3222 p : server.method_3760().method_14571()) {
                out.add(new Player(p));
            }
            return out;
        }

        @HostAccess.Export
        public void broadcast(String message) {
            // Uses the same false flag as Player.send_message, sending to the server's player list
            // rather than to one player.
            server.method_3760().method_43514(class_2561.method_43470(message), false);
        }
    }

    /**
     * Fields are final, so a Pos is immutable once built.
     */
    public static final class Pos {
        private final int x, y, z;

        public Pos(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Pos(class_2338 pos) {
            this(pos.method_10263(), pos.method_10264(), pos.method_10260());
        }

        @HostAccess.Export
        public int x() {
            return x;
        }

        @HostAccess.Export
        public int y() {
            return y;
        }

        @HostAccess.Export
        public int z() {
            return z;
        }

        /**
         * For x=1, y=64, z=-3 this gives "(1, 64, -3)".
         */
        @Override
        @HostAccess.Export
        public String toString() {
            return "(" + x + ", " + y + ", " + z + ")";
        }

        /**
         * Package-private and not exported, so only Java code in this package can turn a Pos back
         * into a block position.
         */
        class_2338 toBlockPos() {
            return new class_2338(x, y, z);
        }
    }

    public static final class BlockInfo {
        /**
         * The state is captured at construction; later changes to the world are not seen by this
         * wrapper.
         */
        private final class_2680 state;

        public BlockInfo(class_2680 state) {
            this.state = state;
        }

        @HostAccess.Export
        public String id() {
            return class_7923.field_41175.method_10221(state.method_26204()).toString();
        }

        @HostAccess.Export
        public float hardness() {
            return state.method_26204().method_36555();
        }

        @HostAccess.Export
        public boolean is_air() {
            return state.method_26215();
        }
    }
}

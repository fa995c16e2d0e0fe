// Stand-in for Minecraft 1.21.1's ClientWorld (intermediary class_638): the client's view of a server world.
package net.minecraft;

public class class_638 extends class_1937 {

    /** Sees the blocks and time of {@code world}, as if synced from it. */
    public class_638(final class_3218 world) {
        super(world.data, true);
    }
}

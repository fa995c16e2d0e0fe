// Stand-in for Minecraft 1.21.1's ClientPlayerEntity (intermediary class_746): the client's own player.
package net.minecraft;

public class class_746 extends class_1657 {

    public class_746(final class_638 world, final String name) {
        super(world, name);
    }
}

// Stand-in for Minecraft 1.21.1's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

public class class_3222 extends class_1657 {

    public class_3222(final class_3218 world, final String name) {
        super(world, name);
    }
}

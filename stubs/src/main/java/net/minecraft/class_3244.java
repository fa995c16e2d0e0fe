// Stand-in for Minecraft 1.21.1's ServerPlayNetworkHandler (intermediary class_3244): one joined player's connection.
package net.minecraft;

public class class_3244 {

    public final class_3222 field_14140;

    public class_3244(final class_3222 player) {
        this.field_14140 = player;
    }
}

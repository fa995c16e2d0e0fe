// Stand-in for Minecraft 1.21.1's MinecraftServer: one world, its players and a tick counter.
package net.minecraft.server;

import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer {

    private final class_3218 world = new class_3218();
    private final class_3324 playerManager = new class_3324();
    private int ticks;

    public int method_3788() {
        return playerManager.method_14571().size();
    }

    public int method_3780() {
        return ticks;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 world() {
        return world;
    }

    /** One server tick: the counter and the world move on. */
    public void tick() {
        ticks++;
        world.tick();
    }
}

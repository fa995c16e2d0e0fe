// Stand-in for Minecraft 1.21.1's RenderTickCounter (intermediary class_9779): handed to HUD listeners; this host draws whole ticks only.
package net.minecraft;

public class class_9779 {
}

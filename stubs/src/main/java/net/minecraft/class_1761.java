// Stand-in for Minecraft 1.21.1's ItemGroup (intermediary class_1761): only named through its keys in class_7706.
package net.minecraft;

public final class class_1761 {

    private class_1761() {}
}

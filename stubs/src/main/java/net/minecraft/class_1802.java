// Stand-in for Minecraft 1.21.1's Items (intermediary class_1802): the vanilla item constants the mod names.
package net.minecraft;

public final class class_1802 {

    public static final class_1792 field_8162 = class_7923.field_41178.method_10223(class_7923.AIR);

    private class_1802() {}
}

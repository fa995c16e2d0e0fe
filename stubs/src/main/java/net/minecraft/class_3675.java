// Stand-in for Minecraft 1.21.1's InputUtil (intermediary class_3675): the kinds of input code a key binding holds.
package net.minecraft;

public final class class_3675 {

    private class_3675() {
    }

    /** Input code kinds; keyboard keys by GLFW key code. */
    public enum class_307 {
        field_1668
    }
}

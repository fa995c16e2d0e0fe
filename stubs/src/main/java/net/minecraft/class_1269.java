// Stand-in for Minecraft 1.21.1's ActionResult (intermediary class_1269): the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    /** Nothing happened; later handlers and the default behaviour run. */
    field_5811
}

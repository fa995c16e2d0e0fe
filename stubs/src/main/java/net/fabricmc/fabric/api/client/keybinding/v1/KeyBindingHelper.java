// Stand-in for Fabric API's KeyBindingHelper: registers a mod's key binding with the game.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {

    private KeyBindingHelper() {
    }

    /** Makes {@code binding} receive key presses, and returns it. */
    public static class_304 registerKeyBinding(final class_304 binding) {
        class_304.REGISTERED.add(binding);
        return binding;
    }
}

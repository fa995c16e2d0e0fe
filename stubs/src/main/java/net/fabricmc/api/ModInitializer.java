// Stand-in for Fabric Loader's ModInitializer: the "main" entry point of a mod.
package net.fabricmc.api;

/** A mod's "main" entry point, run on both sides once the game is built. */
public interface ModInitializer {

    void onInitialize();
}

// Stand-in for Fabric Loader's PreLaunchEntrypoint: the "preLaunch" entry point of a mod.
package net.fabricmc.loader.api.entrypoint;

/** A mod's "preLaunch" entry point, run before the game is built. */
public interface PreLaunchEntrypoint {

    void onPreLaunch();
}

// Stand-in for Fabric Loader's ClientModInitializer: the "client" entry point of a mod.
package net.fabricmc.api;

/** A mod's "client" entry point, run on the client side after every "main" entry point. */
public interface ClientModInitializer {

    void onInitializeClient();
}

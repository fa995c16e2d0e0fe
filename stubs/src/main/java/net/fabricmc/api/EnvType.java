// Stand-in for Fabric Loader's EnvType: the side the game runs on.
package net.fabricmc.api;

/** The side the game runs on: the player's client or a dedicated server. */
public enum EnvType {
    CLIENT,
    SERVER
}

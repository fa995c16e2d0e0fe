// Stand-in for Fabric API's PacketSender: the channel to a joined player (no packets in the stand-in).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}

// Stand-in for the host (Minecraft): a network packet, sent and received as a plain object.
package net.minecraft.network.protocol;

public interface Packet {
}

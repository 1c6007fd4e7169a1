// Stand-in for the host (Minecraft): the client clicks a slot of an open container.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ContainerInput;

public record ServerboundContainerClickPacket(int containerId, int slot, int button, ContainerInput input) implements Packet {
}

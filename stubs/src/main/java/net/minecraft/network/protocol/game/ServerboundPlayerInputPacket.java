// Stand-in for the host (Minecraft): the client sends the movement keys it holds (sneak among them).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Input;

public record ServerboundPlayerInputPacket(Input input) implements Packet {
}

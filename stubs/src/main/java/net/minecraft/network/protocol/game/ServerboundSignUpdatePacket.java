// Stand-in for the host (Minecraft): the client sends the text of one side of a sign.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.SignTextSlot;

public record ServerboundSignUpdatePacket(BlockPos pos, List<String> lines, SignTextSlot slot) implements Packet {
}

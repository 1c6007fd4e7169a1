// Stand-in for the host (Minecraft): the server opens the sign editor for one side of a sign.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.SignTextSlot;

public record ClientboundOpenSignEditorPacket(BlockPos pos, SignTextSlot slot) implements Packet {
}

// Stand-in for the host (Minecraft): the client uses the item in a hand (not on a block), looking along
// the rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;

public record ServerboundUseItemPacket(InteractionHand hand, int sequence, float yRot, float xRot) implements Packet {
}

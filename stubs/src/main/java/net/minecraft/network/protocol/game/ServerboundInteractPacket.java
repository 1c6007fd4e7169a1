// Stand-in for the host (Minecraft): the client interacts with an entity (a right click at a point of it).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ServerboundInteractPacket(int entityId, boolean usingSecondaryAction, InteractionHand hand, Vec3 location)
        implements Packet {
    public static ServerboundInteractPacket createInteractionPacket(final Entity entity, final boolean usingSecondaryAction,
            final InteractionHand hand, final Vec3 location) {
        return new ServerboundInteractPacket(entity.getId(), usingSecondaryAction, hand, location);
    }
}

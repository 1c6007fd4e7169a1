// Stand-in for the host (Minecraft): the movement packet; here it carries the rotation the client sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet {
    protected final float yRot;
    protected final float xRot;
    protected final boolean hasRot;

    protected ServerboundMovePlayerPacket(final float yRot, final float xRot, final boolean hasRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.hasRot = hasRot;
    }

    public float getYRot(final float fallback) {
        return this.hasRot ? this.yRot : fallback;
    }

    public float getXRot(final float fallback) {
        return this.hasRot ? this.xRot : fallback;
    }

    /** Rotation only. */
    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(final float yRot, final float xRot, final boolean onGround, final boolean horizontalCollision) {
            // Drops onGround and horizontalCollision here, which Minecraft's packet keeps and
            // sends.
            super(yRot, xRot, true);
        }
    }
}

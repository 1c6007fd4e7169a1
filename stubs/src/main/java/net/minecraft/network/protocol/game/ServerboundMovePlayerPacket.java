// Stand-in for the host (Minecraft): the client sends its position and/or rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final float yRot;
    protected final float xRot;
    protected final boolean onGround;
    protected final boolean horizontalCollision;
    protected final boolean hasPos;
    protected final boolean hasRot;

    protected ServerboundMovePlayerPacket(final double x, final double y, final double z, final float yRot, final float xRot,
            final boolean onGround, final boolean horizontalCollision, final boolean hasPos, final boolean hasRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
        this.hasPos = hasPos;
        this.hasRot = hasRot;
    }

    public double getX(final double fallback) {
        return this.hasPos ? this.x : fallback;
    }

    public double getY(final double fallback) {
        return this.hasPos ? this.y : fallback;
    }

    public double getZ(final double fallback) {
        return this.hasPos ? this.z : fallback;
    }

    public float getYRot(final float fallback) {
        return this.hasRot ? this.yRot : fallback;
    }

    public float getXRot(final float fallback) {
        return this.hasRot ? this.xRot : fallback;
    }

    public boolean isOnGround() {
        return this.onGround;
    }

    public boolean horizontalCollision() {
        return this.horizontalCollision;
    }

    public boolean hasPosition() {
        return this.hasPos;
    }

    public boolean hasRotation() {
        return this.hasRot;
    }

    /** Position and rotation. */
    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(final double x, final double y, final double z, final float yRot, final float xRot, final boolean onGround,
                final boolean horizontalCollision) {
            super(x, y, z, yRot, xRot, onGround, horizontalCollision, true, true);
        }
    }

    /** Position only. */
    public static class Pos extends ServerboundMovePlayerPacket {
        public Pos(final double x, final double y, final double z, final boolean onGround, final boolean horizontalCollision) {
            super(x, y, z, 0.0F, 0.0F, onGround, horizontalCollision, true, false);
        }
    }

    /** Rotation only. */
    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(final float yRot, final float xRot, final boolean onGround, final boolean horizontalCollision) {
            super(0.0, 0.0, 0.0, yRot, xRot, onGround, horizontalCollision, false, true);
        }
    }
}

// Stand-in for the host (Litematica): mirroring and rotating positions about the origin.
package fi.dy.masa.litematica.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class PositionUtils {
    /** The cell mirrored, then rotated about the origin cell (LEFT_RIGHT flips z, FRONT_BACK flips x). */
    public static BlockPos getTransformedBlockPos(final BlockPos pos, final Mirror mirror, final Rotation rotation) {
        int x = pos.getX();
        int z = pos.getZ();
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> { }
        }
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, pos.getY(), x);
            case CLOCKWISE_180 -> new BlockPos(-x, pos.getY(), -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, pos.getY(), -x);
            default -> new BlockPos(x, pos.getY(), z);
        };
    }

    /**
     * A point transformed so that it stays in the same place within its cell as the cell moves
     * with {@link #getTransformedBlockPos}: a flipped axis maps v to 1 - v.
     */
    public static Vec3 getTransformedPosition(final Vec3 pos, final Mirror mirror, final Rotation rotation) {
        double x = pos.x;
        double z = pos.z;
        switch (mirror) {
            case LEFT_RIGHT -> z = 1.0 - z;
            case FRONT_BACK -> x = 1.0 - x;
            default -> { }
        }
        return switch (rotation) {
            case CLOCKWISE_90 -> new Vec3(1.0 - z, pos.y, x);
            case CLOCKWISE_180 -> new Vec3(1.0 - x, pos.y, 1.0 - z);
            case COUNTERCLOCKWISE_90 -> new Vec3(z, pos.y, 1.0 - x);
            default -> new Vec3(x, pos.y, z);
        };
    }
}

// Stand-in for the host (Minecraft): a block's shape as boxes in block-local coordinates (0 to 1).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(final List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The smallest box around the whole shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        double minX = 1, minY = 1, minZ = 1, maxX = 0, maxY = 0, maxZ = 0;
        for (final AABB box : boxes) {
            minX = Math.min(minX, box.minX);
            minY = Math.min(minY, box.minY);
            minZ = Math.min(minZ, box.minZ);
            maxX = Math.max(maxX, box.maxX);
            maxY = Math.max(maxY, box.maxY);
            maxZ = Math.max(maxZ, box.maxZ);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Where the segment from-to first hits the shape placed at pos, or null. */
    @Nullable
    public BlockHitResult clip(final Vec3 from, final Vec3 to, final BlockPos pos) {
        // Never reports an inside hit: a segment starting within a box finds no entry face there,
        // whereas Minecraft returns a hit at the start with inside set.
        return boxes.isEmpty() ? null : AABB.clip(boxes, from, to, pos);
    }

    /** Whether one box covers the whole side of the block. */
    public boolean isFullFace(final Direction face) {
        // One box must cover the side alone; Minecraft's full-face check also accepts several
        // boxes that fill it together.
        for (final AABB box : boxes) {
            final boolean touches = switch (face) {
                case DOWN -> box.minY <= 0;
                case UP -> box.maxY >= 1;
                case NORTH -> box.minZ <= 0;
                case SOUTH -> box.maxZ >= 1;
                case WEST -> box.minX <= 0;
                case EAST -> box.maxX >= 1;
            };
            final boolean covers = switch (face.getAxis()) {
                case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
            };
            if (touches && covers) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}

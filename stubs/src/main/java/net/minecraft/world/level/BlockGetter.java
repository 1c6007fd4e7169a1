// Stand-in for the host (Minecraft): read access to blocks by position, with ray clipping.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    int getHeight();

    int getMinY();

    /**
     * The first block (or fluid, as the context asks) the segment hits, walking the cells along it in
     * order; a miss at the end point when nothing is hit.
     */
    default BlockHitResult clip(final ClipContext context) {
        // Minecraft pulls both ends inward by a tiny fraction before walking the cells; this walk
        // uses them as given.
        final Vec3 from = context.getFrom();
        final Vec3 to = context.getTo();
        final double dx = to.x - from.x;
        final double dy = to.y - from.y;
        final double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        final int stepX = (int) Math.signum(dx);
        final int stepY = (int) Math.signum(dy);
        final int stepZ = (int) Math.signum(dz);
        // Fraction of the segment per cell along each axis, and the fraction at the next cell border.
        final double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        final double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        final double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double nextX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? Math.floor(from.x) + 1 - from.x : from.x - Math.floor(from.x)) * deltaX;
        double nextY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? Math.floor(from.y) + 1 - from.y : from.y - Math.floor(from.y)) * deltaY;
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? Math.floor(from.z) + 1 - from.z : from.z - Math.floor(from.z)) * deltaZ;
        final BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        while (true) {
            cell.set(x, y, z);
            final BlockHitResult hit = clipCell(context, cell.immutable());
            if (hit != null) {
                return hit;
            }
            if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0) {
                break;
            }
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to, nearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
    }

    @Nullable
    private BlockHitResult clipCell(final ClipContext context, final BlockPos pos) {
        final VoxelShape blockShape = context.getBlockShape(getBlockState(pos), this, pos);
        final BlockHitResult blockHit = blockShape.clip(context.getFrom(), context.getTo(), pos);
        final VoxelShape fluidShape = context.getFluidShape(getFluidState(pos));
        final BlockHitResult fluidHit = fluidShape.clip(context.getFrom(), context.getTo(), pos);
        if (blockHit == null || fluidHit == null) {
            return blockHit != null ? blockHit : fluidHit;
        }
        return context.getFrom().distanceToSqr(blockHit.getLocation()) <= context.getFrom().distanceToSqr(fluidHit.getLocation())
                ? blockHit : fluidHit;
    }

    private static Direction nearest(final double x, final double y, final double z) {
        final double ax = Math.abs(x);
        final double ay = Math.abs(y);
        final double az = Math.abs(z);
        if (ax >= ay && ax >= az) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return y >= 0 ? Direction.UP : Direction.DOWN;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }
}

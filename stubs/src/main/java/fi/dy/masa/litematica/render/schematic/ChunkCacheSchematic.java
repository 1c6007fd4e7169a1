// Stand-in for the host (Litematica): the view of a world a chunk rebuild reads blocks through.
package fi.dy.masa.litematica.render.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public class ChunkCacheSchematic implements BlockGetter {
    private final Level world;

    public ChunkCacheSchematic(final Level world) {
        this.world = world;
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        return this.world.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        return this.world.getFluidState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(final BlockPos pos) {
        return this.world.getBlockEntity(pos);
    }

    @Override
    public int getHeight() {
        return this.world.getHeight();
    }

    @Override
    public int getMinY() {
        return this.world.getMinY();
    }
}

// Stand-in for the host (Minecraft): a block view that knows its side.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    default boolean isEmptyBlock(final BlockPos pos) {
        return getBlockState(pos).isAir();
    }
}

// Stand-in for the host (Minecraft): gives the block state to put at a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class BlockStateProvider {
    /** The state for pos in the level, or null when the provider has none there. */
    @Nullable
    public abstract BlockState getState(BlockGetter level, BlockPos pos);
}

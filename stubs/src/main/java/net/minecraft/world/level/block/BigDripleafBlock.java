// Stand-in for the host (Minecraft): the leaf on top of a big dripleaf.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BigDripleafBlock extends Block {
    public BigDripleafBlock() {
        super(BlockStateProperties.WATERLOGGED, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.TILT);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false));
        shape(box(0, 11, 0, 16, 15, 16));
    }

    /** Stands on its own stem or on a full top face. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return level.getBlockState(pos.below()).getBlock() instanceof BigDripleafStemBlock
                || isFaceFull(level, pos.below(), Direction.UP);
    }
}

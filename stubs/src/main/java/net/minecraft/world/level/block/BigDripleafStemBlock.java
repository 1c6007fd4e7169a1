// Stand-in for the host (Minecraft): the stem under a big dripleaf.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BigDripleafStemBlock extends Block {
    public BigDripleafStemBlock() {
        super(BlockStateProperties.WATERLOGGED, BlockStateProperties.HORIZONTAL_FACING);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, false));
        noCollision();
        shape(box(5, 0, 5, 11, 16, 11));
    }

    /** Needs stem or leaf above, and stem or a full top face below. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final Block above = level.getBlockState(pos.above()).getBlock();
        final boolean top = above instanceof BigDripleafStemBlock || above instanceof BigDripleafBlock;
        final boolean bottom = level.getBlockState(pos.below()).getBlock() instanceof BigDripleafStemBlock
                || isFaceFull(level, pos.below(), Direction.UP);
        return top && bottom;
    }
}

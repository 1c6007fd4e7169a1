// Stand-in for the host (Minecraft): one to four candles in a cell.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

public class CandleBlock extends AbstractCandleBlock {
    public CandleBlock() {
        super(BlockStateProperties.CANDLES, BlockStateProperties.LIT, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LIT, false)
                .setValue(BlockStateProperties.WATERLOGGED, false));
        shape(box(5, 0, 5, 11, 6, 11));
    }

    /** An unlit candle that is not under water. */
    public static boolean canLight(final BlockState state) {
        return state.getBlock() instanceof CandleBlock && !state.getValue(BlockStateProperties.LIT)
                && !state.getValue(BlockStateProperties.WATERLOGGED);
    }

    /** Another candle of the same kind goes into the cell while it holds fewer than four. */
    @Override
    public boolean canBeReplaced(final BlockState state, final BlockPlaceContext context) {
        return !context.isSecondaryUseActive() && context.getItemInHand().is(asItem())
                && state.getValue(BlockStateProperties.CANDLES) < 4;
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // A full top face is needed below here, while Minecraft asks only for support at the
        // centre, so a fence post holds a candle there but not here.
        return isFaceFull(level, pos.below(), Direction.UP);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockState here = context.getLevel().getBlockState(context.getClickedPos());
        if (here.is(this)) {
            return here.cycle(BlockStateProperties.CANDLES);
        }
        return super.getStateForPlacement(context);
    }
}

// Stand-in for the host (Minecraft): a fence post joining fences and full faces beside it.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FenceBlock extends Block {
    private static final Map<Direction, BooleanProperty> SIDES = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);

    public FenceBlock() {
        super(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST,
                BlockStateProperties.WATERLOGGED);
        shape(box(6, 0, 6, 10, 16, 10));
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        BlockState state = waterlogged(defaultBlockState(), context);
        for (final Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            final BlockPos near = context.getClickedPos().relative(side.getKey());
            final BlockState there = context.getLevel().getBlockState(near);
            // Unlike Minecraft, any fence joins, wooden or nether brick, and a gate joins
            // whichever way it faces.
            final boolean joins = there.getBlock() instanceof FenceBlock || there.getBlock() instanceof FenceGateBlock
                    || isFaceFull(context.getLevel(), near, side.getKey().getOpposite());
            state = state.setValue(side.getValue(), joins);
        }
        return state;
    }
}

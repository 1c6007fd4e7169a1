// Stand-in for the host (Minecraft): a shelf with three slots; powered shelves side by side form a chain.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ShelfBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private static final int MAX_CHAIN = 3;

    public ShelfBlock() {
        super(FACING, POWERED, BlockStateProperties.SIDE_CHAIN_PART, BlockStateProperties.WATERLOGGED);
        shape(box(0, 0, 11, 16, 16, 16));
    }

    /**
     * The powered shelves of this kind and facing in a row with this one (at most three), ordered from
     * the left to the right as seen from the front.
     */
    public List<BlockPos> getAllBlocksConnectedTo(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (!state.is(this) || !state.getValue(POWERED)) {
            return List.of();
        }
        final Direction facing = state.getValue(FACING);
        final Direction left = facing.getClockWise();
        BlockPos first = pos;
        for (int i = 1; i < MAX_CHAIN && joins(level, first.relative(left), facing); i++) {
            first = first.relative(left);
        }
        final List<BlockPos> chain = new ArrayList<>();
        for (BlockPos at = first; chain.size() < MAX_CHAIN && joins(level, at, facing); at = at.relative(left.getOpposite())) {
            chain.add(at);
        }
        return chain;
    }

    private boolean joins(final Level level, final BlockPos pos, final Direction facing) {
        final BlockState there = level.getBlockState(pos);
        return there.is(this) && there.getValue(POWERED) && there.getValue(FACING) == facing;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new ShelfBlockEntity(pos, state);
    }
}

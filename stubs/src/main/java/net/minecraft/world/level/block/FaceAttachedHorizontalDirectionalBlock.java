// Stand-in for the host (Minecraft): a block hung on a floor, wall or ceiling (lever, button).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class FaceAttachedHorizontalDirectionalBlock extends Block {
    public FaceAttachedHorizontalDirectionalBlock(final Property<?>... extra) {
        super(with(extra));
    }

    private static Property<?>[] with(final Property<?>[] extra) {
        final Property<?>[] all = new Property<?>[extra.length + 2];
        all[0] = BlockStateProperties.ATTACH_FACE;
        all[1] = BlockStateProperties.HORIZONTAL_FACING;
        System.arraycopy(extra, 0, all, 2, extra.length);
        return all;
    }

    /** The side of the cell the supporting block is on. */
    protected static Direction connectedDirection(final BlockState state) {
        // This points toward the support, the reverse of Minecraft's getConnectedDirection, which
        // points away from it (ceiling gives down there).
        return switch (state.getValue(BlockStateProperties.ATTACH_FACE)) {
            case CEILING -> Direction.UP;
            case FLOOR -> Direction.DOWN;
            case WALL -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        };
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final Direction support = connectedDirection(state);
        return isFaceFull(level, pos.relative(support), support.getOpposite());
    }

    /** Tries the look directions nearest first: a vertical one hangs it on floor or ceiling, else on a wall. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        for (final Direction direction : context.getNearestLookingDirections()) {
            final BlockState state;
            if (direction.getAxis() == Direction.Axis.Y) {
                state = defaultBlockState()
                        .setValue(BlockStateProperties.ATTACH_FACE, direction == Direction.UP ? AttachFace.CEILING : AttachFace.FLOOR)
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
            } else {
                state = defaultBlockState()
                        .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL)
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, direction.getOpposite());
            }
            if (state.canSurvive(context.getLevel(), context.getClickedPos())) {
                return state;
            }
        }
        return null;
    }
}

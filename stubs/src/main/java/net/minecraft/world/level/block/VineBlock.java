// Stand-in for the host (Minecraft): vines on the sides (and top) of a cell.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public class VineBlock extends Block {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(
            Direction.UP, BlockStateProperties.UP, Direction.NORTH, BlockStateProperties.NORTH,
            Direction.EAST, BlockStateProperties.EAST, Direction.SOUTH, BlockStateProperties.SOUTH,
            Direction.WEST, BlockStateProperties.WEST);

    public VineBlock() {
        super(BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST);
        replaceable();
        noCollision();
    }

    private static boolean attaches(final LevelReader level, final BlockPos pos, final Direction side) {
        return isFaceFull(level, pos.relative(side), side.getOpposite());
    }

    /** While a side is missing, vines in hand add to the cell. */
    @Override
    public boolean canBeReplaced(final BlockState state, final BlockPlaceContext context) {
        if (context.getItemInHand().is(asItem())) {
            for (final BooleanProperty side : PROPERTY_BY_DIRECTION.values()) {
                if (!state.getValue(side)) {
                    return true;
                }
            }
            return false;
        }
        return super.canBeReplaced(state, context);
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // Every side must hold on its own here, unlike Minecraft, where the vine survives while
        // any side still holds and a side may also hang from a vine above.
        boolean any = false;
        for (final Map.Entry<Direction, BooleanProperty> side : PROPERTY_BY_DIRECTION.entrySet()) {
            if (state.getValue(side.getValue())) {
                if (!attaches(level, pos, side.getKey())) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** Grows against the clicked block, keeping the sides already in the cell. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos pos = context.getClickedPos();
        final BlockState here = context.getLevel().getBlockState(pos);
        final BlockState base = here.is(this) ? here : defaultBlockState();
        for (final Direction direction : context.getNearestLookingDirections()) {
            final BooleanProperty side = PROPERTY_BY_DIRECTION.get(direction);
            if (side != null && !base.getValue(side) && attaches(context.getLevel(), pos, direction)) {
                return base.setValue(side, true);
            }
        }
        // With a vine already in the cell and no side left to add, this stub gives null, unlike
        // Minecraft, which returns the existing vine.
        return null;
    }
}

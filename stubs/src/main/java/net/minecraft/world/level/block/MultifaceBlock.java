// Stand-in for the host (Minecraft): a block spread over several faces of its cell (glow lichen...).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = Map.of(
            Direction.UP, BlockStateProperties.UP, Direction.DOWN, BlockStateProperties.DOWN,
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);

    public MultifaceBlock() {
        super(BlockStateProperties.DOWN, BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST, BlockStateProperties.EAST, BlockStateProperties.WATERLOGGED);
        replaceable();
        noCollision();
        // One fixed floor plate serves every state here, unlike Minecraft, which builds the
        // outline from a thin plate on each face the state actually has.
        shape(box(0, 0, 0, 16, 1, 16));
    }

    public static boolean hasFace(final BlockState state, final Direction direction) {
        final BooleanProperty face = FACES.get(direction);
        return state.hasProperty(face) && state.getValue(face);
    }

    /** Whether the neighbour in that direction offers a full face to grow on. */
    public static boolean canAttachTo(final BlockGetter level, final Direction direction, final BlockPos pos, final BlockState state) {
        return state.getCollisionShape(level, pos).isFullFace(direction.getOpposite());
    }

    /** A cell already holding it takes one more face while any is missing. */
    @Override
    public boolean canBeReplaced(final BlockState state, final BlockPlaceContext context) {
        if (context.getItemInHand().is(asItem())) {
            for (final Direction direction : Direction.values()) {
                if (!hasFace(state, direction)) {
                    return true;
                }
            }
            return false;
        }
        return super.canBeReplaced(state, context);
    }

    /** Every face it has must have something to hold on to. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        boolean any = false;
        for (final Direction direction : Direction.values()) {
            if (hasFace(state, direction)) {
                final BlockPos near = pos.relative(direction);
                if (!canAttachTo(level, direction, near, level.getBlockState(near))) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** Grows onto the block that was clicked, keeping the faces already in the cell. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos pos = context.getClickedPos();
        final BlockState here = context.getLevel().getBlockState(pos);
        final BlockState base = here.is(this) ? here : waterlogged(defaultBlockState(), context);
        for (final Direction direction : context.getNearestLookingDirections()) {
            final BlockPos near = pos.relative(direction);
            if (!hasFace(base, direction) && canAttachTo(context.getLevel(), direction, near, context.getLevel().getBlockState(near))) {
                return base.setValue(FACES.get(direction), true);
            }
        }
        return null;
    }
}

// Stand-in for the host (Minecraft): a stair, facing away from the player, corners shaped by the stairs around it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    public StairBlock() {
        super(FACING, HALF, SHAPE, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(HALF, Half.BOTTOM));
    }

    /** The half slab plus the step on the facing side. */
    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        final boolean top = state.getValue(HALF) == Half.TOP;
        final VoxelShape slab = top ? box(0, 8, 0, 16, 16, 16) : box(0, 0, 0, 16, 8, 16);
        final double y1 = top ? 0 : 8;
        final double y2 = top ? 8 : 16;
        // The SHAPE value is ignored here, so corner stairs keep a straight step, unlike
        // Minecraft, which adds or trims a quarter step for inner and outer corners.
        final VoxelShape step = switch (state.getValue(FACING)) {
            case NORTH -> box(0, y1, 0, 16, y2, 8);
            case SOUTH -> box(0, y1, 8, 16, y2, 16);
            case WEST -> box(0, y1, 0, 8, y2, 16);
            default -> box(8, y1, 0, 16, y2, 16);
        };
        return Shapes.or(slab, step);
    }

    /** Faces along the look; the upper half when clicking a ceiling or a side's upper half. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos pos = context.getClickedPos();
        final Direction face = context.getClickedFace();
        final boolean top = face == Direction.DOWN
                || face != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5;
        final BlockState state = waterlogged(defaultBlockState(), context)
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(HALF, top ? Half.TOP : Half.BOTTOM);
        return state.setValue(SHAPE, shape(state, context.getLevel(), pos));
    }

    /** Outer corner from a crossing stair in front, inner corner from one behind, as long as the side is free. */
    private static StairsShape shape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        final Direction facing = state.getValue(FACING);
        final BlockState front = level.getBlockState(pos.relative(facing));
        if (sameHalfStair(state, front)) {
            final Direction other = front.getValue(FACING);
            if (other.getAxis() != facing.getAxis() && !sameFacing(state, level.getBlockState(pos.relative(other.getOpposite())))) {
                return other == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }
        final BlockState back = level.getBlockState(pos.relative(facing.getOpposite()));
        if (sameHalfStair(state, back)) {
            final Direction other = back.getValue(FACING);
            if (other.getAxis() != facing.getAxis() && !sameFacing(state, level.getBlockState(pos.relative(other)))) {
                return other == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        return StairsShape.STRAIGHT;
    }

    private static boolean sameHalfStair(final BlockState stair, final BlockState other) {
        return other.getBlock() instanceof StairBlock && other.getValue(HALF) == stair.getValue(HALF);
    }

    private static boolean sameFacing(final BlockState stair, final BlockState other) {
        return sameHalfStair(stair, other) && other.getValue(FACING) == stair.getValue(FACING);
    }
}

/*
 * Works out stair shapes for placement. twin maps a corner stair to the equivalent state with its
 * facing turned a quarter and its shape mirrored, and sameShape uses it to accept either form as a
 * match. settledShape predicts the shape a stair would take from its front and back neighbours.
 * Each neighbour is the world block, or the schematic block where the world block is replaceable,
 * and schematic corner stairs are first resolved to whichever twin keeps its shape. placeInstead
 * uses that prediction to choose which of the two twin states to place, and Plain is the merged
 * world-and-schematic view used for the nested lookups.
 */
package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * Формы ступеней: парные состояния одного угла и форма, которую ступень примет среди
 * соседей из мира и схемы.
 */
@Environment(EnvType.CLIENT)
public final class Stairs {
    private Stairs() {}

    public static boolean is(BlockState state) {
        return state.getBlock() instanceof StairBlock;
    }

    /**
     * Другая запись того же угла: ступень, повёрнутая на четверть оборота, с зеркальной
     * формой. Прямая ступень остаётся как есть.
     */
    public static BlockState twin(BlockState state) {
        // Non-stair states are returned unchanged.
        if (!is(state)) return state;
        Direction side = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Example: OUTER_LEFT facing NORTH becomes OUTER_RIGHT facing WEST. Applying twin again
        // turns WEST clockwise back to NORTH with OUTER_LEFT, so twin undoes itself.
        return switch (state.getValue(BlockStateProperties.STAIRS_SHAPE)) {
            case STRAIGHT -> state;
            case OUTER_LEFT -> turn(state, side.getCounterClockWise(), StairsShape.OUTER_RIGHT);
            case OUTER_RIGHT -> turn(state, side.getClockWise(), StairsShape.OUTER_LEFT);
            case INNER_LEFT -> turn(state, side.getCounterClockWise(), StairsShape.INNER_RIGHT);
            case INNER_RIGHT -> turn(state, side.getClockWise(), StairsShape.INNER_LEFT);
        };
    }

    /** Ступень совпадает с миром сама или своей парой. */
    public static boolean sameShape(BlockState wanted, BlockState world) {
        // Identity comparison is enough because each combination of property values is one shared
        // BlockState instance, and setValue in twin keeps other properties such as half.
        if (wanted == world) return true;
        return is(wanted) && world.is(wanted.getBlock()) && twin(wanted) == world;
    }

    /**
     * Какое из двух равных состояний угловой ступени ставить: то, чью форму она сохранит
     * рядом с соседями; если ни одно — исходное.
     */
    public static BlockState placeInstead(BlockState wanted, BlockGetter world,
                                          BlockGetter schematic, BlockPos pos) {
        // Straight stairs have no twin, so there is nothing to choose.
        if (!is(wanted) || wanted.getValue(BlockStateProperties.STAIRS_SHAPE) == StairsShape.STRAIGHT) return wanted;
        StairsShape want = wanted.getValue(BlockStateProperties.STAIRS_SHAPE);
        // Keeps the requested state if its neighbours would leave its shape as is; otherwise tries
        // the twin, and falls back to the requested state when neither keeps its shape.
        if (settledShape(world, schematic, pos, wanted) == want) return wanted;
        BlockState pair = twin(wanted);
        if (settledShape(world, schematic, pos, pair) == pair.getValue(BlockStateProperties.STAIRS_SHAPE))
            return pair;
        return wanted;
    }

    /**
     * Форма, которую ступень примет в этой точке, по соседям из мира, а на заменяемых
     * местах — из схемы.
     */
    public static StairsShape settledShape(BlockGetter world, BlockGetter schematic,
                                           BlockPos pos, BlockState stair) {
        // Front is the neighbour in the facing direction and back is the one opposite. The front
        // check runs first, so an outer shape wins over an inner one.
        Direction side = stair.getValue(BlockStateProperties.HORIZONTAL_FACING);

        BlockState front = expected(world, schematic, pos.relative(side));
        if (sameHalfStair(stair, front)) {
            Direction facing = front.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // The front stair must face across our axis, and the block on the side opposite its
            // facing must not be a same-half stair facing our way. Example: ours faces NORTH and
            // the front stair faces WEST, which is counter-clockwise; if the block to the EAST is
            // not such a stair, the result is OUTER_LEFT.
            if (facing.getAxis() != side.getAxis()
                    && !sameBack(stair, expected(world, schematic, pos.relative(facing.getOpposite()))))
                return facing == side.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
        }

        BlockState back = expected(world, schematic, pos.relative(side.getOpposite()));
        if (sameHalfStair(stair, back)) {
            Direction facing = back.getValue(BlockStateProperties.HORIZONTAL_FACING);
            // Mirrors the front case: a perpendicular back stair gives an inner corner unless the
            // block in its facing direction already continues our stair.
            if (facing.getAxis() != side.getAxis()
                    && !sameBack(stair, expected(world, schematic, pos.relative(facing))))
                return facing == side.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
        }
        return StairsShape.STRAIGHT;
    }

    /** Сосед: блок мира, а если место заменяемо — блок схемы. */
    private static BlockState expected(BlockGetter world, BlockGetter schematic, BlockPos pos) {
        BlockState here = world.getBlockState(pos);
        // World blocks that cannot be replaced stand as they are; only replaceable spots defer to
        // the schematic.
        if (!here.canBeReplaced()) return here;
        BlockState planned = schematic.getBlockState(pos);
        // Schematic corner stairs are resolved to the twin that keeps its shape, so the neighbour
        // is compared in the form it would end up in.
        return is(planned) ? neighbourChoice(world, schematic, pos, planned) : planned;
    }

    /**
     * Для ступени схемы — то из парных состояний, чья форма сохранится среди соседей;
     * иначе запланированное.
     */
    private static BlockState neighbourChoice(BlockGetter world, BlockGetter schematic,
                                              BlockPos pos, BlockState planned) {
        if (planned.getValue(BlockStateProperties.STAIRS_SHAPE) == StairsShape.STRAIGHT) return planned;
        // Using Plain for both getters makes the nested lookup read schematic blocks in
        // replaceable spots directly. A non-replaceable stair found there is taken as planned,
        // without choosing its twin again.
        BlockGetter plain = new Plain(world, schematic);
        if (settledShape(plain, plain, pos, planned) == planned.getValue(BlockStateProperties.STAIRS_SHAPE))
            return planned;
        BlockState pair = twin(planned);
        return settledShape(plain, plain, pos, pair) == pair.getValue(BlockStateProperties.STAIRS_SHAPE)
                ? pair : planned;
    }

    private static boolean sameHalfStair(BlockState stair, @Nullable BlockState other) {
        // A null or non-stair neighbour never matches, and the halves must agree, so top and
        // bottom stairs do not join.
        return other != null && is(other)
                && other.getValue(BlockStateProperties.HALF) == stair.getValue(BlockStateProperties.HALF);
    }

    private static boolean sameBack(BlockState stair, BlockState side) {
        // True when the side block is a same-half stair facing the same way as ours, which stops a
        // corner from forming.
        return sameHalfStair(stair, side) && side.getValue(BlockStateProperties.HORIZONTAL_FACING)
                == stair.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    private static BlockState turn(BlockState state, Direction side, StairsShape shape) {
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING, side)
                .setValue(BlockStateProperties.STAIRS_SHAPE, shape);
    }

    /** Мир, в котором заменяемые места заполнены схемой. */
    private record Plain(BlockGetter world, BlockGetter schematic) implements BlockGetter {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            // Same rule as expected, but without resolving stairs: a replaceable world block is
            // swapped for the schematic block.
            BlockState here = world.getBlockState(pos);
            return here.canBeReplaced() ? schematic.getBlockState(pos) : here;
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            // Fluids come from the merged block state, so they follow the same world-or-schematic
            // choice.
            return getBlockState(pos).getFluidState();
        }

        @Nullable
        @Override
        public BlockEntity getBlockEntity(BlockPos pos) {
            // This merged view exposes no block entities.
            return null;
        }

        @Override
        public int getHeight() {
            // Height bounds come from the world only.
            return world.getHeight();
        }

        @Override
        public int getMinY() {
            return world.getMinY();
        }
    }
}

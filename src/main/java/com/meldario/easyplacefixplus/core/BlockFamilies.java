package com.meldario.easyplacefixplus.core;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Block families that the click guard treats in their own way: several per cell (candles, sea
 * pickles, turtle eggs, petals, leaf litter), multiface blocks, and segmented ground cover.
 */
@Environment(EnvType.CLIENT)
public final class BlockFamilies {
    /** Count properties of blocks that take several items in one cell, one per click. */
    private static final List<IntegerProperty> COUNTS = List.of(
            BlockStateProperties.CANDLES, BlockStateProperties.PICKLES, BlockStateProperties.EGGS,
            BlockStateProperties.FLOWER_AMOUNT, BlockStateProperties.SEGMENT_AMOUNT);

    private BlockFamilies() {}

    /** The property counting the items in the cell, or null for a block that takes one. */
    @Nullable
    public static IntegerProperty countProperty(BlockState state) {
        for (IntegerProperty property : COUNTS) {
            if (state.hasProperty(property)) return property;
        }
        return null;
    }

    /** The count in the state; 0 when the state lacks the property (another block, or air). */
    public static int count(BlockState state, IntegerProperty property) {
        return state.hasProperty(property) ? state.getValue(property) : 0;
    }

    /** Glow lichen, sculk vein, resin clump: one face per click. */
    public static boolean isMultiface(BlockState state) {
        return state.getBlock() instanceof MultifaceBlock;
    }

    /** Petals, wildflowers, leaf litter: segments that share one facing. */
    public static boolean isSegmentable(BlockState state) {
        return state.hasProperty(BlockStateProperties.FLOWER_AMOUNT)
                || state.hasProperty(BlockStateProperties.SEGMENT_AMOUNT);
    }

    /** The facing of a segmented block, or null. */
    @Nullable
    public static Direction segmentFacing(BlockState state) {
        return isSegmentable(state) && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : null;
    }

    /**
     * Whether the placement solver may rewrite the click for this block: it has a property the
     * placement decides ({@link Controllable#scored}) and is not a family handled on its own path
     * (multiface faces, growing plant columns).
     */
    public static boolean solverHandles(BlockState state) {
        return !state.isAir() && !isMultiface(state) && !GrowingPlants.is(state)
                && !Controllable.scored(state).isEmpty();
    }
}

/*
 * Checks how BlockFamilies sorts block states. It finds the integer property that counts items in
 * stackable blocks such as candles, pickles, eggs, petals and leaf litter, and reads that count.
 * It finds the facing of segmentable blocks. It also decides which families the placement solver
 * skips because they take their own path.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.junit.jupiter.api.Test;

class BlockFamiliesTest {
    @Test
    void countedFamiliesAndTheFacingOfSegments() {
        final Map<Block, IntegerProperty> counted = Map.of(
                Blocks.CANDLE, BlockStateProperties.CANDLES, Blocks.SEA_PICKLE, BlockStateProperties.PICKLES,
                Blocks.TURTLE_EGG, BlockStateProperties.EGGS, Blocks.PINK_PETALS, BlockStateProperties.FLOWER_AMOUNT,
                Blocks.LEAF_LITTER, BlockStateProperties.SEGMENT_AMOUNT);
        // The exact property instance must come back, and the block's name labels any failure.
        counted.forEach((block, property) -> assertSame(property, BlockFamilies.countProperty(block.defaultBlockState()), block.toString()));
        assertNull(BlockFamilies.countProperty(Blocks.STONE.defaultBlockState()));

        final BlockState three = Blocks.CANDLE.defaultBlockState().setValue(BlockStateProperties.CANDLES, 3);
        assertEquals(3, BlockFamilies.count(three, BlockStateProperties.CANDLES));
        // Air lacks the candles property, and the count comes out as 0 for it.
        assertEquals(0, BlockFamilies.count(Blocks.AIR.defaultBlockState(), BlockStateProperties.CANDLES));

        final BlockState petals = Blocks.PINK_PETALS.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        assertTrue(BlockFamilies.isSegmentable(petals));
        assertEquals(Direction.EAST, BlockFamilies.segmentFacing(petals));
        // A carved pumpkin has a facing but no segment count, so no segment facing is reported.
        assertNull(BlockFamilies.segmentFacing(Blocks.CARVED_PUMPKIN.defaultBlockState()), "facing, but no segments");
    }

    @Test
    void theSolverLeavesAloneTheFamiliesWithTheirOwnPath() {
        assertTrue(BlockFamilies.isMultiface(Blocks.GLOW_LICHEN.defaultBlockState()));
        // Counted blocks, multiface blocks, cave vines and plain stone are all kept from the
        // solver, while stairs and rails are handled by it.
        for (final Block block : new Block[] {Blocks.CANDLE, Blocks.GLOW_LICHEN, Blocks.CAVE_VINES, Blocks.STONE}) {
            assertFalse(BlockFamilies.solverHandles(block.defaultBlockState()), block.toString());
        }
        assertTrue(BlockFamilies.solverHandles(Blocks.OAK_STAIRS.defaultBlockState()));
        assertTrue(BlockFamilies.solverHandles(Blocks.RAIL.defaultBlockState()));
    }
}

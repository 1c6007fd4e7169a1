package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.litematica.world.WorldSchematic;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RailsTest {
    private static final BlockPos AT = new BlockPos(0, 64, 0);
    private ClientLevel level;

    @BeforeEach
    void world() {
        level = Play.fresh().level;
    }

    @AfterEach
    void reset() {
        Play.fresh();
    }

    @Test
    void aPlacedRailSettlesTowardsItsNeighbours() {
        assertEquals(RailShape.EAST_WEST, settled(Blocks.RAIL, RailShape.EAST_WEST), "alone it keeps its shape");
        rail(AT.relative(Direction.EAST), RailShape.EAST_WEST);
        assertEquals(RailShape.EAST_WEST, settled(Blocks.RAIL, RailShape.NORTH_SOUTH));
        rail(AT.relative(Direction.SOUTH), RailShape.NORTH_SOUTH);
        assertEquals(RailShape.SOUTH_EAST, settled(Blocks.RAIL, RailShape.NORTH_SOUTH));
        assertEquals(RailShape.NORTH_SOUTH, settled(Blocks.POWERED_RAIL, RailShape.NORTH_SOUTH), "a straight rail never curves");

        level = Play.fresh().level;
        rail(AT.relative(Direction.NORTH).above(), RailShape.NORTH_SOUTH);
        assertEquals(RailShape.ASCENDING_NORTH, settled(Blocks.RAIL, RailShape.EAST_WEST));
    }

    @Test
    void onlyTheShapeDiffersAndNeighboursMayStillImproveIt() {
        final BlockState ns = Blocks.RAIL.defaultBlockState().setValue(BlockStateProperties.RAIL_SHAPE, RailShape.NORTH_SOUTH);
        final BlockState ew = ns.setValue(BlockStateProperties.RAIL_SHAPE, RailShape.EAST_WEST);
        assertTrue(Rails.onlyShapeDiffers(ns, ew));
        assertFalse(Rails.onlyShapeDiffers(ns, ns));
        assertFalse(Rails.onlyShapeDiffers(ns, ew.setValue(BlockStateProperties.WATERLOGGED, true)));
        assertFalse(Rails.onlyShapeDiffers(ns, Blocks.POWERED_RAIL.defaultBlockState()));

        final WorldSchematic schematic = new WorldSchematic();
        schematic.setBlock(AT, ns, 3);
        schematic.setBlock(AT.relative(Direction.SOUTH), ns, 3);
        assertTrue(Rails.mayImprove(level, schematic, AT));
        rail(AT.relative(Direction.SOUTH), RailShape.NORTH_SOUTH);
        assertFalse(Rails.mayImprove(level, schematic, AT));
    }

    private RailShape settled(final Block block, final RailShape placed) {
        final BlockState state = block.defaultBlockState();
        final var property = state.hasProperty(BlockStateProperties.RAIL_SHAPE)
                ? BlockStateProperties.RAIL_SHAPE : BlockStateProperties.RAIL_SHAPE_STRAIGHT;
        return Rails.settle(level, AT, state.setValue(property, placed)).getValue(property);
    }

    private void rail(final BlockPos pos, final RailShape shape) {
        level.setBlock(pos, Blocks.RAIL.defaultBlockState().setValue(BlockStateProperties.RAIL_SHAPE, shape), 3);
    }
}

/*
 * Checks that Connections.onlyConnectionsDiffer holds only for two states of the same block that
 * differ solely in side-connection flags.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class ConnectionsTest {
    @Test
    void onlyTheSidesTheNeighboursDecide() {
        final BlockState fence = Blocks.OAK_FENCE.defaultBlockState();
        final BlockState joined = fence.setValue(BlockStateProperties.NORTH, true).setValue(BlockStateProperties.EAST, true);
        // Only the north and east flags differ, and those are connections the neighbours decide.
        assertTrue(Connections.onlyConnectionsDiffer(joined, fence));
        assertFalse(Connections.onlyConnectionsDiffer(fence, fence), "nothing differs");
        assertFalse(Connections.onlyConnectionsDiffer(joined, Blocks.STONE.defaultBlockState()));
        // Waterlogged differs as well, and that is not a connection.
        assertFalse(Connections.onlyConnectionsDiffer(joined, fence.setValue(BlockStateProperties.WATERLOGGED, true)));

        // The faces of a multiface block are placed, not joined.
        final BlockState lichen = Blocks.GLOW_LICHEN.defaultBlockState();
        assertFalse(Connections.onlyConnectionsDiffer(lichen.setValue(BlockStateProperties.NORTH, true),
                lichen.setValue(BlockStateProperties.NORTH, false)));
    }
}

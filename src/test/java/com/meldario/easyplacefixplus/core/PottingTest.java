package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class PottingTest {
    private static final BlockState POTTED = Blocks.POTTED_POPPY.defaultBlockState();
    private static final BlockState POT = Blocks.FLOWER_POT.defaultBlockState();

    @Test
    void anEmptyPotWaitsForThePlantOfThePottedOne() {
        assertSame(Blocks.POPPY.asItem(), Potting.plant(POTTED));
        assertNull(Potting.plant(POT));
        assertNull(Potting.plant(Blocks.POPPY.defaultBlockState()));

        assertTrue(Potting.needsPlant(POTTED, POT));
        assertFalse(Potting.needsPlant(POTTED, POTTED));
        assertFalse(Potting.needsPlant(POT, POT));
    }
}

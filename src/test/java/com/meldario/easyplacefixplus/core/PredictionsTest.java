package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PredictionsTest {
    @AfterEach
    void reset() {
        Play.fresh();
    }

    @Test
    void followsTheLevelsSequenceAsClicksRaiseIt() {
        final Minecraft mc = Play.fresh();
        final int start = Predictions.current();
        assertEquals(mc.level.getBlockStatePredictionHandler().currentSequence(), start);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, Play.hit(BlockPos.ZERO, Direction.UP));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertEquals(start + 2, Predictions.current());

        mc.level = null;
        assertEquals(-1, Predictions.current());
    }
}

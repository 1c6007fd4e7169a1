package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlainHitsTest {
    private static final BlockPos CELL = new BlockPos(0, 63, 2);

    @AfterEach
    void reset() {
        Play.resetOptions();
        Play.fresh();
    }

    @Test
    void aProtocolHitFarOffTheCellIsMovedOntoTheClickedFace() {
        final Minecraft mc = Play.fresh();
        mc.player.setPos(0.5, 64.0, 0.5);
        mc.player.setXRot(45.0F);
        // Litematica's protocol puts its data into the x of the point, two blocks and more off the cell.
        final BlockHitResult protocol = new BlockHitResult(new Vec3(CELL.getX() + 2.5, 64.0, 2.5), Direction.UP, CELL, false);
        assertNull(PlainHits.sanitize(mc.player, protocol), "option off");

        FixConfigs.EP_PLAIN_HITS.setBooleanValue(true);
        assertNull(PlainHits.sanitize(mc.player, Play.hit(CELL, Direction.UP)), "already on the cell");
        final BlockHitResult plain = PlainHits.sanitize(mc.player, protocol);
        assertEquals(CELL, plain.getBlockPos());
        assertEquals(Direction.UP, plain.getDirection());
        final Vec3 at = plain.getLocation();
        assertEquals(64.0, at.y);
        assertTrue(at.x >= 0 && at.x <= 1 && at.z >= 2 && at.z <= 3, at.toString());
    }

    @Test
    void theSpotIsWhereTheLookMeetsTheFaceKeptOnIt() {
        final Vec3 eye = new Vec3(0.3, 65.62, 2.7);
        assertEquals(new Vec3(0.3, 64.0, 2.7), PlainHits.spot(eye, 0.0F, 90.0F, CELL, Direction.UP), "straight down");
        assertEquals(new Vec3(0.3, 64.0, 3.0), PlainHits.spot(eye, 0.0F, 45.0F, CELL, Direction.UP), "clamped to the edge");
        assertEquals(new Vec3(0.5, 64.0, 2.5), PlainHits.spot(eye, 0.0F, -45.0F, CELL, Direction.UP), "looking away");
    }
}

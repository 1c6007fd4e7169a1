/*
 * Checks that BlockItemAccess.placementState asks a block item which state it would place in a
 * given context, and gives null for an item that places no block.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BlockItemAccessTest {
    @AfterEach
    void reset() {
        // A fresh world drops the held stairs and the turned player.
        Play.fresh();
    }

    @Test
    void theBlockItemTellsItsPlacementState() {
        final Minecraft mc = Play.fresh();
        // A yaw of 90 faces west, so stairs placed from here face west.
        mc.player.setYRot(90.0F);
        final ItemStack stairs = new ItemStack(Blocks.OAK_STAIRS);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stairs);
        // Clicking the top of the block at y 63 places into the cell at y 64 above it.
        final BlockPlaceContext context = new BlockPlaceContext(mc.player, InteractionHand.MAIN_HAND, stairs,
                Play.hit(new BlockPos(0, 63, 2), Direction.UP));
        assertEquals(Direction.WEST, BlockItemAccess.placementState(stairs, context).getValue(StairBlock.FACING));
        assertNull(BlockItemAccess.placementState(new ItemStack(Items.BONE_MEAL), context));
    }
}

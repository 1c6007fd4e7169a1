/*
 * Tests ContainerClick.shouldPass, which lets a plain use-click on a container get past
 * Litematica's placement restriction. It passes only on a container, without sneaking, and with
 * both the module and the open-containers option on. A pass begun on a chest holds while the use
 * key stays down, even if the aim slides off. It ends after the key is released and a tick runs,
 * or when the level changes. Setup puts a chest and a stone side by side, with hits on their north
 * faces.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.util.EasyPlaceUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ContainerClickTest {
    private static final BlockPos CHEST = new BlockPos(0, 64, 2);
    private static final BlockPos STONE = new BlockPos(1, 64, 2);
    private Minecraft mc;
    private BlockHitResult chest;
    private BlockHitResult stone;

    @BeforeEach
    void world() {
        mc = Play.fresh();
        mc.level.setBlock(CHEST, Blocks.CHEST.defaultBlockState(), 3);
        mc.level.setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        chest = Play.hit(CHEST, Direction.NORTH);
        stone = Play.hit(STONE, Direction.NORTH);
    }

    @AfterEach
    void reset() {
        mc.options.keyUse.setDown(false);
        mc.player.setShiftKeyDown(false);
        // Litematica's restriction is reset here on its own, apart from Play.resetOptions.
        Configs.Generic.PLACEMENT_RESTRICTION.resetToDefault();
        Play.resetOptions();
        Play.fresh();
    }

    @Test
    void aPlainClickOnAChestGetsPastLitematicasRestriction() {
        Configs.Generic.PLACEMENT_RESTRICTION.setBooleanValue(true);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        mc.hitResult = stone;
        // Holding dirt, the restriction applies on stone but is lifted on the chest.
        assertTrue(EasyPlaceUtils.placementRestrictionInEffect(mc));
        mc.hitResult = chest;
        assertFalse(EasyPlaceUtils.placementRestrictionInEffect(mc));
    }

    @Test
    void onlyAPlainClickWithTheModuleAndOptionOnPasses() {
        assertTrue(ContainerClick.shouldPass(chest));
        assertFalse(ContainerClick.shouldPass(stone));
        mc.player.setShiftKeyDown(true);
        assertFalse(ContainerClick.shouldPass(chest), "sneaking places against it");
        mc.player.setShiftKeyDown(false);
        // Turning off either the option or the whole module stops the pass.
        FixConfigs.EP_OPEN_CONTAINERS.setBooleanValue(false);
        assertFalse(ContainerClick.shouldPass(chest));
        FixConfigs.EP_OPEN_CONTAINERS.resetToDefault();
        FixConfigs.EP_ENABLED.setBooleanValue(false);
        assertFalse(ContainerClick.shouldPass(chest));
    }

    @Test
    void thePassHoldsWhileTheUseKeyIsDown() {
        mc.options.keyUse.setDown(true);
        assertTrue(ContainerClick.shouldPass(chest));
        ClientDriver.tick(1);
        // The pass set on the chest stays in force through a tick, so the stone hit passes too.
        assertTrue(ContainerClick.shouldPass(stone), "the aim slid off the chest");
        mc.options.keyUse.setDown(false);
        // The release takes effect on the next tick.
        ClientDriver.tick(1);
        assertFalse(ContainerClick.shouldPass(stone));

        // A change of level releases it too.
        mc.options.keyUse.setDown(true);
        assertTrue(ContainerClick.shouldPass(chest));
        mc = Play.fresh();
        // The new level lacks the stone, so it is placed again before the check.
        mc.level.setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        assertFalse(ContainerClick.shouldPass(stone));
    }
}

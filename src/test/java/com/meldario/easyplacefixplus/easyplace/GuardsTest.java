/*
 * Checks the guards on manual play and on digging. With easy place mode off, a strict block guard
 * and a strict schematic guard refuse right-click placements the schematic does not want. A dig
 * guard stops left-click digging of blocks that match the schematic or lie outside it, and auto
 * tool selects a tool for the block being dug. Each test sets FixConfigs flags, aims, drives use
 * or attack through ClientDriver and checks sent packet counts, the client and server blocks and
 * the text of the HUD overlay message.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.config.Configs;

import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 10 and 11: the strict guard on manual placements, the dig guard and auto tool on digging. */
class GuardsTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState();

    /**
     * Returns an empty string when no overlay message is shown, so callers can use string methods
     * and show the result in a failure message without a null check.
     */
    private static String overlay(final Rig rig) {
        return rig.mc.gui.hud.getOverlayMessage() == null ? "" : rig.mc.gui.hud.getOverlayMessage().getString();
    }

    @Test
    void strictGuardRefusesAManualBlockTheSchematicCellDoesNotWant() {
        // Dirt, which the cell does not want, is in slot 0; stone, which it does want, is in slot
        // 1.
        try (Rig rig = new Rig().wants(STONE).give(0, new ItemStack(Blocks.DIRT, 8)).give(1, new ItemStack(Blocks.STONE, 8))) {
            // Turns easy place off so the click is a manual placement, which the strict guard
            // checks.
            Configs.Generic.EASY_PLACE_MODE.setBooleanValue(false);
            FixConfigs.EP_STRICT_BLOCK.setBooleanValue(true);
            rig.look(new Vec3(0.5, 65, 0.5));
            ClientDriver.use();
            // The dirt click is refused before any packet is sent.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            // The overlay text is also passed as the failure message, so a failing run shows what
            // the guard said.
            assertTrue(overlay(rig).startsWith("Not placing") && overlay(rig).contains("wants"), overlay(rig));
            // Switches to the stone slot, whose block matches the schematic.
            rig.mc.player.getInventory().setSelectedSlot(1);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(STONE, rig.client(CELL));
        }
    }

    @Test
    void strictSchematicRefusesEmptyCellsInsideOnly() {
        // The schematic box is two cells long with stone only at its origin, so the cell east of
        // the origin is inside the box but empty.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, STONE)).give(0, new ItemStack(Blocks.DIRT, 8))) {
            Configs.Generic.EASY_PLACE_MODE.setBooleanValue(false);
            FixConfigs.EP_STRICT_SCHEMATIC.setBooleanValue(true);
            ClientDriver.tick(31);
            // (1, 65, 0): in the box, empty in the schematic.
            rig.look(new Vec3(1.5, 65, 0.5));
            ClientDriver.use();
            // A click into the empty schematic cell is refused with no packet.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            assertTrue(overlay(rig).contains("the schematic is empty here"), overlay(rig));
            // Outside the box, and onto a cell wanting another block (strict block is off), it places.
            rig.look(new Vec3(0.5, 65, 0.5));
            ClientDriver.use();
            rig.look(new Vec3(0.5, 65, -0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The cell at z -1 lies outside the box, so the strict schematic guard allows it.
            assertEquals(Blocks.DIRT.defaultBlockState(), rig.client(new BlockPos(0, 65, -1)));
            // CELL wants stone, yet dirt goes down because only the empty-cell check is on.
            assertEquals(Blocks.DIRT.defaultBlockState(), rig.client(CELL));
            // A click on a chest is no placement: it opens the chest, empty cell or not.
            rig.server.setBlock(new BlockPos(1, 65, 0), Blocks.CHEST.defaultBlockState());
            // Aims at the chest's north face.
            rig.look(new Vec3(1.5, 65.5, 0));
            ClientDriver.use();
            // The server opened the chest at that position, so the click went through as a use and
            // not as a placement.
            assertEquals(new BlockPos(1, 65, 0), rig.server.openContainer());
        }
    }

    @Test
    void digGuardKeepsACorrectBlockAndAutoToolPicksTheAxeForAWrongOne() {
        // The schematic wants a log at the origin and stone east of it; slot 3 holds an axe.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, LOG, new BlockPos(1, 0, 0), STONE))
                .give(0, new ItemStack(Blocks.DIRT, 8)).give(3, new ItemStack(Items.IRON_AXE))) {
            FixConfigs.EP_DIG_GUARD.setBooleanValue(true);
            FixConfigs.EP_AUTO_TOOL.setBooleanValue(true);
            rig.server.setBlock(CELL, LOG);
            // The log at CELL matches the schematic, while the log east of it is wrong.
            rig.server.setBlock(CELL.offset(1, 0, 0), LOG);
            rig.look(CELL, Direction.NORTH);
            // Holds attack for 10 ticks on the matching log.
            ClientDriver.attack(10);
            assertEquals(LOG, rig.client(CELL));
            // The dig guard cancelled the digging before any dig packet was sent.
            assertEquals(0, rig.sent(ServerboundPlayerActionPacket.class));
            assertEquals("Dig guard: block matches the schematic", overlay(rig));
            // Bare-handed a log takes 30 ticks; the axe takes 5.
            rig.look(CELL.offset(1, 0, 0), Direction.NORTH);
            // Six ticks are enough only with the axe, which breaks a log in 5 ticks instead of 30.
            ClientDriver.attack(6);
            // Auto tool moved the selection to the axe in slot 3.
            assertEquals(3, rig.mc.player.getInventory().getSelectedSlot());
            assertTrue(rig.client(CELL.offset(1, 0, 0)).isAir());
            // The block is gone on both the client and the server.
            assertTrue(rig.server.level().getBlockState(CELL.offset(1, 0, 0)).isAir());
        }
    }

    @Test
    void digGuardRefinements() {
        final BlockState stair = Blocks.OAK_STAIRS.defaultBlockState();
        // The schematic wants a default, straight oak stair.
        try (Rig rig = new Rig().wants(stair)) {
            FixConfigs.EP_DIG_GUARD.setBooleanValue(true);
            // A corner stair of the same shape counts as correct.
            rig.server.setBlock(CELL, stair.setValue(BlockStateProperties.STAIRS_SHAPE, StairsShape.OUTER_LEFT));
            // Aims at the stair's lower half.
            rig.look(new Vec3(0.5, 65.25, 0.2));
            ClientDriver.attack(1);
            // The corner stair passes as correct, so no dig packet goes out.
            assertEquals(0, rig.sent(ServerboundPlayerActionPacket.class));
            // Outside the schematic: refused, unless that refinement is off.
            ClientDriver.tick(20);
            // This point lies outside the one-cell schematic.
            rig.look(new Vec3(0.5, 65, -1.5));
            ClientDriver.attack(1);
            assertEquals(0, rig.sent(ServerboundPlayerActionPacket.class));
            assertEquals("Dig guard: outside the schematic", overlay(rig));
            FixConfigs.EP_DIG_GUARD_OUTSIDE.setBooleanValue(false);
            ClientDriver.attack(1);
            // Once the outside check is off, a single attack sends two player action packets.
            assertEquals(2, rig.sent(ServerboundPlayerActionPacket.class));
            // With easy place mode off the guard stands aside, unless it is told to guard always.
            FixConfigs.EP_DIG_GUARD_OUTSIDE.setBooleanValue(true);
            // With the outside check back on but easy place off, the guard lets the dig through,
            // and the count goes from 2 to 4.
            Configs.Generic.EASY_PLACE_MODE.setBooleanValue(false);
            ClientDriver.attack(1);
            assertEquals(4, rig.sent(ServerboundPlayerActionPacket.class));
            FixConfigs.EP_DIG_GUARD_EP_ONLY.setBooleanValue(false);
            // The count stays at 4, so the guard blocked this dig with easy place off.
            ClientDriver.attack(1);
            assertEquals(4, rig.sent(ServerboundPlayerActionPacket.class));
        }
    }
}

/*
 * Integration tests that drive Litematica's easy place click through a Rig, with a client, a
 * server, a schematic and a hotbar. They check what the server ends up placing and how many
 * packets of each kind go out. Each test builds a Rig in try-with-resources and aims with
 * rig.look. It presses use through ClientDriver and ticks so the exchange completes, then compares
 * rig.client at a position with the schematic state and counts packets with rig.sent. Settings
 * under test are turning or not, layer ranges, the confirmation window against server latency,
 * giving up on refused cells, the placing rate, counted blocks, slabs, containers and the main
 * switch. The layer range lives in DataManager, shared by all tests, so tests that narrow it
 * restore ALL_ABOVE back to ALL in finally.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.util.LayerMode;

import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 9: Litematica's easy place click judged by PlacementGuard, as the server ends up placing it. */
class ClickGuardTest {
    /**
     * A top-half stair facing north: a state that a plain click from the test's look does not
     * produce, so the solver must change the click.
     */
    private static final BlockState STAIR = Blocks.OAK_STAIRS.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BlockStateProperties.HALF, Half.TOP);
    private static final BlockState LOG_X = Blocks.OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.X);
    /**
     * The second schematic cell, one block east of CELL.
     */
    private static final BlockPos EAST = CELL.offset(1, 0, 0);

    /**
     * Block state of a candle block holding the given count.
     */
    private static BlockState candles(final int count) {
        return Blocks.CANDLE.defaultBlockState().setValue(BlockStateProperties.CANDLES, count);
    }

    @Test
    void solverTurnsStairAndLogClicksSoTheyLandAsTheSchematicWants() {
        // A two-cell schematic holds the stair at CELL and the x-axis log east of it, with stairs
        // in slot 0 and logs in slot 1.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, STAIR, new BlockPos(1, 0, 0), LOG_X))
                .give(0, new ItemStack(Blocks.OAK_STAIRS, 8)).give(1, new ItemStack(Blocks.OAK_LOG, 8))) {
            // Facing south, a plain click would give a south-facing bottom stair.
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            // Two ticks let the server's answer reach the client before the state is read.
            ClientDriver.tick(2);
            assertEquals(STAIR, rig.client(CELL));
            // A click on the log's north face would give axis Z.
            rig.look(EAST, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(LOG_X, rig.client(EAST));
            // Exactly one item-use-on packet per cell: the solver changes the click instead of
            // sending extra ones.
            assertEquals(2, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void withoutTurningOnlySneakIsChanged() {
        final BlockState chest = Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        // Two north-facing chests side by side and a stair above the first; chests sit in slot 0
        // and stairs in slot 1.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 2, 1), Map.of(BlockPos.ZERO, chest, new BlockPos(1, 0, 0), chest,
                new BlockPos(0, 1, 0), STAIR)).give(0, new ItemStack(Blocks.CHEST, 8)).give(1, new ItemStack(Blocks.OAK_STAIRS, 8))) {
            FixConfigs.EP_NO_TURN.setBooleanValue(true);
            // The server already holds the east chest, so the new chest has a neighbour it could
            // join.
            rig.server.setBlock(EAST, chest);
            // Unsneaking, the new chest would join the single one beside it.
            rig.look(CELL, Direction.NORTH);
            // Move packet count before the click, to show no rotation goes out while turning is
            // off.
            final long turns = rig.sent(ServerboundMovePlayerPacket.class);
            ClientDriver.use();
            ClientDriver.tick(2);
            // The chest comes out single: the click was sent sneaking, so it did not join its
            // neighbour.
            assertEquals(chest.setValue(BlockStateProperties.CHEST_TYPE, ChestType.SINGLE), rig.client(CELL));
            assertEquals(turns, rig.sent(ServerboundMovePlayerPacket.class));
            // The sneak goes out as player input packets, two of them, around the single click.
            assertEquals(2, rig.sent(ServerboundPlayerInputPacket.class));
            // A stair the look cannot face is skipped, not placed wrong.
            rig.look(CELL.above(), Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertTrue(rig.client(CELL.above()).isAir());
            // The count stays at the chest's one click: no packet went out for the stair.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void onlySchematicCancelsAWrongItemWithinTheAutomationWindow() {
        // The schematic wants stone while the hand holds dirt, a wrong item.
        try (Rig rig = new Rig().wants(Blocks.STONE.defaultBlockState()).give(0, new ItemStack(Blocks.DIRT, 8))) {
            // Layers above the cell: the handler finds nothing and the vanilla use goes on.
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL_ABOVE);
            // With only layers from y 70 up shown, the cell at y 65 lies outside the range.
            DataManager.getRenderLayerRange().setLayerAbove(70);
            rig.look(new Vec3(0.5, 65, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            // A manual click right after the handler ran is still judged; one after the automation window is not.
            Configs.Generic.EASY_PLACE_MODE.setBooleanValue(false);
            ClientDriver.use();
            // With easy place off, the click right after the handler ran is still held back, so
            // nothing is sent.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            ClientDriver.tick(20);
            ClientDriver.use();
            ClientDriver.tick(2);
            // Twenty ticks later the automation window is over, so the manual click places dirt
            // unchanged.
            assertEquals(Blocks.DIRT.defaultBlockState(), rig.client(CELL));
        } finally {
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        }
    }

    @Test
    void aSecondClickWaitsForTheServersConfirmation() {
        try (Rig rig = new Rig().wants(STAIR).give(0, new ItemStack(Blocks.OAK_STAIRS, 8))) {
            FixConfigs.EP_CONFIRM_WINDOW.setIntegerValue(2000);
            // The server answers 30 ticks late, inside the 2000 ms confirmation window.
            rig.server.latencyTicks = 30;
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            // Past Litematica's position cache, before the server's answer.
            ClientDriver.tick(22);
            ClientDriver.use();
            ClientDriver.tick(10);
            // The second click was held until the confirmation came, so only one packet went out.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
            assertEquals(STAIR, rig.client(CELL));
        }
    }

    @Test
    void aCellTheServerKeepsRefusingIsGivenUp() {
        try (Rig rig = new Rig().wants(STAIR).give(0, new ItemStack(Blocks.OAK_STAIRS, 8))) {
            // The server turns down every placement at CELL.
            rig.server.refuse(CELL);
            rig.look(CELL, Direction.NORTH);
            for (int i = 0; i < 6; i++) {
                ClientDriver.use();
                ClientDriver.tick(8);
            }
            // Six clicks 8 ticks apart, yet only three packets: after the third refusal the cell
            // is given up.
            assertEquals(3, rig.sent(ServerboundUseItemOnPacket.class));
            FixConfigs.EP_GIVE_UP_REFUSED.setBooleanValue(false);
            ClientDriver.use();
            // With giving up turned off, the next click reaches the server again.
            assertEquals(4, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void theRateLimitHoldsClicksBack() {
        try (Rig rig = new Rig().schematic(new BlockPos(3, 1, 1), Map.of(BlockPos.ZERO, Blocks.STONE.defaultBlockState(),
                new BlockPos(1, 0, 0), Blocks.STONE.defaultBlockState(), new BlockPos(2, 0, 0), Blocks.STONE.defaultBlockState()))
                .give(0, new ItemStack(Blocks.STONE, 8))) {
            // A rate of 2 limits how often clicks may go out.
            FixConfigs.EP_PLACE_RATE.setIntegerValue(2);
            for (int x = 0; x < 3; x++) {
                rig.look(CELL.offset(x, 0, 0), Direction.NORTH);
                // Three clicks on three cells in the same tick.
                ClientDriver.use();
            }
            // Only the first of the three goes out; the others are held back.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
            ClientDriver.tick(8);
            ClientDriver.use();
            // After 8 ticks the rate lets one more click through, aimed where the look now points.
            assertEquals(2, rig.sent(ServerboundUseItemOnPacket.class));
            ClientDriver.tick(2);
            // That click was aimed at the last cell, x 2, and placed stone there.
            assertEquals(Blocks.STONE.defaultBlockState(), rig.client(CELL.offset(2, 0, 0)));
        }
    }

    @Test
    void countedBlocksAreAddedOneAtATime() {
        // The schematic wants three candles in CELL, with eight candles in slot 0.
        try (Rig rig = new Rig().wants(candles(3)).give(0, new ItemStack(Blocks.CANDLE, 8))) {
            // The look meets the cell at y 65.2, low in the cell where the candles stand.
            rig.look(new Vec3(0.5, 65.2, 0.5));
            for (int count = 1; count <= 4; count++) {
                ClientDriver.use();
                ClientDriver.tick(2);
                // Each click adds one candle up to three; the fourth leaves three in place.
                assertEquals(candles(Math.min(count, 3)), rig.client(CELL));
            }
            // Three packets only: the click that would add a fourth candle is never sent.
            assertEquals(3, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void familiesTheGuardClicksItsOwnWay() {
        // A single slab is doubled by a click on its free face.
        final BlockState slab = Blocks.OAK_SLAB.defaultBlockState();
        // The schematic wants a double slab while the server holds a single bottom slab at CELL.
        try (Rig rig = new Rig().wants(slab.setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE)).give(0, new ItemStack(Blocks.OAK_SLAB, 8))) {
            rig.server.setBlock(CELL, slab);
            // The look meets the north face at y 65.75, the upper half the bottom slab leaves
            // free.
            rig.look(new Vec3(0.5, 65.75, 0));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(slab.setValue(BlockStateProperties.SLAB_TYPE, SlabType.DOUBLE), rig.client(CELL));
        }
        // Not opening containers, a click on a chest sneaks, or the server would open the chest instead of placing.
        try (Rig rig = new Rig().schematic(new BlockPos(1, 2, 1), Map.of(new BlockPos(0, 1, 0), Blocks.STONE.defaultBlockState()))
                .give(0, new ItemStack(Blocks.STONE, 8))) {
            rig.server.setBlock(CELL, Blocks.CHEST.defaultBlockState());
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL_ABOVE);
            DataManager.getRenderLayerRange().setLayerAbove(70);
            FixConfigs.EP_OPEN_CONTAINERS.setBooleanValue(false);
            // At y 65.875 the look meets the top of the chest, whose box ends below a full block.
            rig.look(new Vec3(0.5, 65.875, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(Blocks.STONE.defaultBlockState(), rig.client(CELL.above()));
            // The server has no container open, so the click placed a block rather than opening
            // the chest.
            assertEquals(null, rig.server.openContainer());
        } finally {
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        }
        // With the fix off, Litematica's click goes out as it is.
        try (Rig rig = new Rig().wants(STAIR).give(0, new ItemStack(Blocks.OAK_STAIRS, 8))) {
            FixConfigs.EP_ENABLED.setBooleanValue(false);
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // With the fix off, the stair comes out facing south and bottom-half, not as the
            // schematic wants.
            assertEquals(STAIR.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH), rig.client(CELL));
        }
    }
}

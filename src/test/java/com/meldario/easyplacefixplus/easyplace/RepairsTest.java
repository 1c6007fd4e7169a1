/*
 * Checks that using easy place on a block whose state differs from the schematic fixes it in
 * place, or leaves it when an option or the inventory rules the fix out. It also checks that wrong
 * soil is dug out and then placed right, and that the aim is moved to an air cell along the
 * crosshair. Most tests lay out world and schematic states with row, click each cell with
 * useOnEach, then compare client states and count sent packets. Each Rig is closed by
 * try-with-resources, which resets the shared options that tests switch here.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.AirTarget;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 7, 8 and 12 through Litematica's handler: state repair, soil replacement, air targeting. */
class RepairsTest {
    /**
     * Shared base states: each case derives its wanted state from one of these, so the placed and
     * wanted states differ in a single property.
     */
    private static final BlockState TRAPDOOR = Blocks.OAK_TRAPDOOR.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
    private static final BlockState CANDLE = Blocks.CANDLE.defaultBlockState();
    private static final BlockState POT = Blocks.FLOWER_POT.defaultBlockState();

    /** Placed (world) and wanted (schematic) states in a row of cells from {@link Rig#CELL} eastwards, each with its aim. */
    private record Case(BlockState world, BlockState wanted, double y, double z) {
    }

    /**
     * Case x goes into schematic cell (x, 0, 0) as its wanted state and into the server world at
     * CELL plus x as its placed state, so index and x offset always agree. The schematic box is
     * cases.length wide and one cell high and deep, so it holds just the row.
     */
    private static Rig row(final Rig rig, final Case... cases) {
        final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (int x = 0; x < cases.length; x++) {
            states.put(new BlockPos(x, 0, 0), cases[x].wanted());
            rig.server.setBlock(CELL.offset(x, 0, 0), cases[x].world());
        }
        // From the middle of the row every cell is within reach.
        rig.mc.player.setPos(cases.length / 2 + 0.5, 65, -2.5);
        return rig.schematic(new BlockPos(cases.length, 1, 1), states);
    }

    /** One use of the key on each cell in turn. */
    private static void useOnEach(final Rig rig, final Case... cases) {
        for (int x = 0; x < cases.length; x++) {
            // CELL is at x 0, so x + 0.5 is the centre of cell x; y and z are absolute and chosen
            // per case so the ray meets the block's shape (z 0.3125 is 5/16 into the cell from its
            // north face).
            rig.look(new Vec3(x + 0.5, cases[x].y(), cases[x].z()));
            ClientDriver.use();
            // Three ticks after each use keep one cell's click apart from the next one.
            ClientDriver.tick(3);
        }
    }

    @Test
    void theHandlerRepairsAPlacedBlockWithTheRightItem() {
        final BlockState vines = Blocks.WEEPING_VINES.defaultBlockState();
        final Case[] cases = {
            new Case(TRAPDOOR, TRAPDOOR.setValue(BlockStateProperties.OPEN, true), 65.5, 0),
            new Case(CANDLE, CANDLE.setValue(BlockStateProperties.LIT, true), 65.2, 0.3125),
            new Case(Blocks.OAK_LOG.defaultBlockState(), Blocks.STRIPPED_OAK_LOG.defaultBlockState(), 65.5, 0),
            new Case(POT, Blocks.POTTED_POPPY.defaultBlockState(), 65.2, 0.3125),
            new Case(vines, vines.setValue(GrowingPlantHeadBlock.AGE, 25), 65.5, 0.25),
        };
        // Slots 1 to 4 hold the only tools and items offered, so each repair has to pick the right
        // one of these.
        try (Rig rig = new Rig().give(1, new ItemStack(Items.FLINT_AND_STEEL)).give(2, new ItemStack(Items.IRON_AXE))
                .give(3, new ItemStack(Blocks.POPPY, 2)).give(4, new ItemStack(Items.SHEARS))) {
            row(rig, cases);
            useOnEach(rig, cases);
            for (int x = 0; x < cases.length; x++) {
                assertEquals(cases[x].wanted(), rig.client(CELL.offset(x, 0, 0)));
            }
            // One use-on packet per cell means each repair took a single click.
            assertEquals(cases.length, rig.sent(ServerboundUseItemOnPacket.class));
            // The two poppies in slot 3 drop to one.
            assertEquals(1, rig.mc.player.getInventory().getItem(3).getCount(), "the poppy went into the pot");
        }
    }

    @Test
    void repairsTheOptionsTheBlockOrTheInventoryRuleOut() {
        final BlockState iron = Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        final Case[] cases = {
            new Case(CANDLE, CANDLE.setValue(BlockStateProperties.LIT, true), 65.2, 0.3125),
            new Case(Blocks.OAK_LOG.defaultBlockState(), Blocks.STRIPPED_OAK_LOG.defaultBlockState(), 65.5, 0),
            new Case(iron, iron.setValue(BlockStateProperties.OPEN, true), 65.5, 0),
        };
        try (Rig rig = new Rig().give(1, new ItemStack(Items.IRON_AXE))) {
            row(rig, cases);
            // Stripping is switched off before the first pass, so the axe in slot 1 must not be
            // used on the log.
            FixConfigs.EP_STRIP_LOGS.setBooleanValue(false);
            // No flint and steel for the candle, stripping off, an iron trapdoor opens by redstone only.
            useOnEach(rig, cases);
            // For a second pass over the candle alone, the lit fix is turned off while flint and
            // steel is now at hand, so the option alone must block it.
            FixConfigs.EP_FIX_LIT.setBooleanValue(false);
            rig.give(2, new ItemStack(Items.FLINT_AND_STEEL));
            useOnEach(rig, cases[0]);
            // No use-on packet was sent over both passes, and every cell still holds its placed
            // state.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            for (int x = 0; x < cases.length; x++) {
                assertEquals(cases[x].world(), rig.client(CELL.offset(x, 0, 0)));
            }
            // Lit may be fixed again: while the server has not answered, the candle is clicked once only.
            FixConfigs.EP_FIX_LIT.setBooleanValue(true);
            // With 20 ticks of latency the first click is still unanswered when the second use
            // comes 3 ticks later.
            rig.server.latencyTicks = 20;
            rig.look(new Vec3(0.5, 65.2, 0.3125));
            ClientDriver.use();
            ClientDriver.tick(3);
            ClientDriver.use();
            // A single packet shows the second use was held back while the first was pending.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
            // After the latency has passed, the server's answer lights the candle on the client.
            ClientDriver.tick(20);
            assertEquals(cases[0].wanted(), rig.client(CELL));
        }
    }

    @Test
    void leverLightWaterFillingsAndToolFinishesAreRepairedWithOneUseEach() {
        final BlockState slab = Blocks.OAK_SLAB.defaultBlockState();
        final BlockState fire = Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, true);
        final BlockState anchor = Blocks.RESPAWN_ANCHOR.defaultBlockState().setValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES, 0);
        final Case[] cases = {
            new Case(Blocks.LEVER.defaultBlockState(), Blocks.LEVER.defaultBlockState().setValue(BlockStateProperties.POWERED, true), 65.5, 0),
            new Case(CANDLE.setValue(BlockStateProperties.LIT, true), CANDLE, 65.2, 0.3125),
            new Case(fire, fire.setValue(BlockStateProperties.LIT, false), 65.2, 0),
            new Case(slab, slab.setValue(BlockStateProperties.WATERLOGGED, true), 65.25, 0),
            new Case(slab.setValue(BlockStateProperties.WATERLOGGED, true), slab, 65.25, 0),
            new Case(anchor, anchor.setValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES, 1), 65.5, 0),
            new Case(Blocks.CAULDRON.defaultBlockState(), Blocks.WATER_CAULDRON.defaultBlockState()
                    .setValue(BlockStateProperties.LEVEL_CAULDRON, 3), 65.5, 0),
        };
        // Slots 1 to 4 hold a shovel for the campfire, two buckets and two glowstone for the
        // anchor.
        try (Rig rig = new Rig().give(1, new ItemStack(Items.IRON_SHOVEL)).give(2, new ItemStack(Items.WATER_BUCKET))
                .give(3, new ItemStack(Items.BUCKET)).give(4, new ItemStack(Items.GLOWSTONE, 2))) {
            row(rig, cases);
            // Set before the uses, so every case in this row runs with it on; close resets it.
            FixConfigs.EP_FIX_FILLING.setBooleanValue(true);
            useOnEach(rig, cases);
            for (int x = 0; x < cases.length; x++) {
                assertEquals(cases[x].wanted(), rig.client(CELL.offset(x, 0, 0)));
            }
            assertEquals(2, rig.sent(ServerboundUseItemPacket.class), "the buckets are used on their own, on the look");
            // One glowstone of two is used for the anchor's single charge.
            assertEquals(1, rig.mc.player.getInventory().getItem(4).getCount());
        }
        final BlockState vines = Blocks.CAVE_VINES.defaultBlockState().setValue(BlockStateProperties.BERRIES, false);
        final Case[] finishes = {
            new Case(Blocks.DIRT.defaultBlockState(), Blocks.FARMLAND.defaultBlockState(), 65.5, 0),
            new Case(Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT_PATH.defaultBlockState(), 65.5, 0),
            new Case(Blocks.EXPOSED_COPPER.defaultBlockState(), Blocks.COPPER_BLOCK.defaultBlockState(), 65.5, 0),
            new Case(Blocks.PUMPKIN.defaultBlockState(), Blocks.CARVED_PUMPKIN.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH), 65.5, 0),
            new Case(Blocks.CAKE.defaultBlockState(), Blocks.CANDLE_CAKE.defaultBlockState(), 65.2, 0.0625),
            new Case(vines, vines.setValue(BlockStateProperties.BERRIES, true), 65.5, 0.25),
            new Case(vines.setValue(BlockStateProperties.BERRIES, true), vines, 65.5, 0.25),
        };
        // Slots 1 to 6 hold one item for each finish, with two bone meal so that one left over can
        // be counted.
        try (Rig rig = new Rig().give(1, new ItemStack(Items.IRON_HOE)).give(2, new ItemStack(Items.IRON_SHOVEL))
                .give(3, new ItemStack(Items.IRON_AXE)).give(4, new ItemStack(Items.SHEARS))
                .give(5, new ItemStack(Blocks.CANDLE)).give(6, new ItemStack(Items.BONE_MEAL, 2))) {
            row(rig, finishes);
            useOnEach(rig, finishes);
            for (int x = 0; x < finishes.length; x++) {
                assertEquals(finishes[x].wanted(), rig.client(CELL.offset(x, 0, 0)));
            }
            assertEquals(1, rig.mc.player.getInventory().getItem(6).getCount(), "one bone meal for the berries, none to pick them");
        }
        final Case[] wax = {
            new Case(Blocks.WAXED_COPPER_BLOCK.defaultBlockState(), Blocks.COPPER_BLOCK.defaultBlockState(), 65.5, 0),
            new Case(Blocks.COPPER_BLOCK.defaultBlockState(), Blocks.WAXED_COPPER_BLOCK.defaultBlockState(), 65.5, 0),
        };
        try (Rig rig = new Rig().give(1, new ItemStack(Items.IRON_AXE)).give(2, new ItemStack(Items.HONEYCOMB))) {
            row(rig, wax);
            useOnEach(rig, wax);
            assertEquals(wax[0].wanted(), rig.client(CELL));
            assertEquals(wax[1].wanted(), rig.client(CELL.offset(1, 0, 0)));
        }
    }

    @Test
    void wrongSoilIsDugOverTicksThenPlacedRight() {
        final BlockState podzol = Blocks.PODZOL.defaultBlockState();
        try (Rig rig = new Rig().wants(podzol).give(0, new ItemStack(Blocks.PODZOL, 4))) {
            rig.server.setBlock(CELL, Blocks.DIRT.defaultBlockState());
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            // The first use happens with soil replacing at its default, and no dig packet goes
            // out.
            assertEquals(0, rig.sent(ServerboundPlayerActionPacket.class), "replacing soil is off");
            FixConfigs.EP_REPLACE_SOIL.setBooleanValue(true);
            ClientDriver.use();
            // Ten ticks into the dig the client still shows dirt.
            ClientDriver.tick(10);
            assertEquals(Blocks.DIRT.defaultBlockState(), rig.client(CELL), "a bare hand digs dirt in 30 ticks");
            // 10 + 25 = 35 ticks covers the 30-tick dig; the check is on the server's level, where
            // the block is gone.
            ClientDriver.tick(25);
            assertTrue(rig.server.level().getBlockState(CELL).isAir());
            assertEquals(2, rig.sent(ServerboundPlayerActionPacket.class), "started and finished");
            // Once the cell is air, a further use places the podzol from slot 0.
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(podzol, rig.client(CELL));
        }
    }

    @Test
    void theTraceIsRetargetedToACellAlongTheCrosshairThatStillNeedsWork() {
        try (Rig rig = new Rig().wants(POT).give(0, new ItemStack(Blocks.FLOWER_POT, 4))) {
            // The crosshair is on the floor behind the cell, passing by the pot's shape through the cell's corner.
            rig.look(new Vec3(0.15, 65, 1.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(POT, rig.client(CELL));
            // The south neighbour stays air, so the place did not follow the raw hit.
            assertTrue(rig.client(CELL.relative(Direction.SOUTH)).isAir());
        }
    }

    @Test
    void theAirSearchTakesTheNearestOrFurthestCellBeforeTheFirstBlock() {
        // The schematic's pots are at (0, 66, 0) and (0, 66, 2), one layer above CELL.
        final BlockPos near = CELL.above();
        final BlockPos far = near.relative(Direction.SOUTH, 2);
        try (Rig rig = new Rig().schematic(new BlockPos(1, 2, 3), Map.of(new BlockPos(0, 1, 0), POT, new BlockPos(0, 1, 2), POT))
                .give(0, new ItemStack(Blocks.FLOWER_POT, 4))) {
            // A level look at eye height passes over both pots.
            ClientDriver.lookAt(new Vec3(0.5, rig.mc.player.getEyePosition().y, 3));
            // The boolean picks the nearest cell when false and the furthest when true.
            assertEquals(near, AirTarget.find(rig.mc.level, rig.mc.player, 5, false).getBlockPos());
            assertEquals(far, AirTarget.find(rig.mc.level, rig.mc.player, 5, true).getBlockPos());
            rig.server.setBlock(near.relative(Direction.SOUTH), Blocks.STONE.defaultBlockState());
            // Stone at (0, 66, 1) ends the search before far, so the furthest candidate left is
            // near.
            assertEquals(near, AirTarget.find(rig.mc.level, rig.mc.player, 5, true).getBlockPos());
            rig.server.setBlock(near, POT);
            // Near now holds its pot and the stone stands right behind it, so no cell still needs
            // work.
            assertNull(AirTarget.find(rig.mc.level, rig.mc.player, 5, false));
        }
    }
}

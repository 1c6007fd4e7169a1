/*
 * Each test drives a simulated client: it fills the Litematica schematic world and the server
 * world, aims the player, clicks and runs ticks through ClientDriver, then checks the client
 * world. The checks cover block states, block entity contents, inventory counts and how many
 * packets of a given type were sent. CELL and EAST are the two cells used throughout. The tests
 * cover writing a sign's schematic text, filling a chiseled bookshelf slot, stocking plain and
 * powered shelves from the inventory, and placing lily pads onto water.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import java.util.List;
import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 17 and 18 and the shelf part of job 7: sign text, shelves and chiseled bookshelves, blocks placed onto water. */
class SignShelfWaterTest {
    /**
     * The cell one block toward +x from CELL; the two-cell schematics put their second block here
     * as relative position (1, 0, 0).
     */
    private static final BlockPos EAST = CELL.offset(1, 0, 0);
    /**
     * Fixed property values make each expected state exact, so assertEquals against the client's
     * block compares every property, rotation and facing included.
     */
    private static final BlockState SIGN = Blocks.OAK_SIGN.defaultBlockState().setValue(BlockStateProperties.ROTATION_16, 8);
    private static final BlockState SHELF = Blocks.OAK_SHELF.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    /**
     * Differs from SHELF only in the powered flag; the second shelf test uses it for both cells.
     */
    private static final BlockState POWERED = SHELF.setValue(BlockStateProperties.POWERED, true);

    private static Level schematic() {
        return SchematicWorldHandler.getSchematicWorld();
    }

    /**
     * SignText.setMessage returns a new SignText rather than changing this one, so the result must
     * be reassigned each round or the lines are lost; lines not given stay empty, and a sign holds
     * at most four.
     */
    private static SignText text(final String... lines) {
        SignText text = new SignText();
        for (int i = 0; i < lines.length; i++) {
            text = text.setMessage(i, Component.literal(lines[i]));
        }
        return text;
    }

    /**
     * Reads the front side unfiltered; a position without a sign block entity fails the cast or
     * throws on null.
     */
    private static String line(final Level level, final BlockPos pos, final int line) {
        return ((SignBlockEntity) level.getBlockEntity(pos)).getText(SignTextSlot.FRONT).getMessages(false).get(line).getString();
    }

    /**
     * The returned list is the one the block entity holds, so the tests fill a schematic shelf by
     * calling set on it.
     */
    private static List<ItemStack> shelf(final Level level, final BlockPos pos) {
        return ((ShelfBlockEntity) level.getBlockEntity(pos)).getItems();
    }

    @Test
    void theEditorOfAPlacedSchematicSignIsAnsweredWithItsTextAndAWrittenSignIsLeftAlone() {
        // The schematic sign at CELL holds "Hello", "", "world" while four oak signs sit in slot
        // 0.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, SIGN, new BlockPos(1, 0, 0), SIGN))
                .give(0, new ItemStack(Blocks.OAK_SIGN, 4))) {
            ((SignBlockEntity) schematic().getBlockEntity(CELL)).setText(text("Hello", "", "world"), SignTextSlot.FRONT);
            rig.look(new Vec3(0.5, 65.5, 0.5));
            ClientDriver.use();
            ClientDriver.tick(3);
            assertEquals(SIGN, rig.client(CELL));
            assertNull(rig.mc.getConnection().getOpenSignEditor(), "the editor does not open");
            assertEquals(1, rig.sent(ServerboundSignUpdatePacket.class));
            assertEquals("Hello", line(rig.mc.level, CELL, 0));
            assertEquals("world", line(rig.mc.level, CELL, 2));
            // A sign already written keeps its text: a click on it opens the editor as usual.
            rig.server.setBlock(EAST, SIGN);
            ((SignBlockEntity) rig.server.level().getBlockEntity(EAST)).setText(text("Mine"), SignTextSlot.FRONT);
            ((SignBlockEntity) rig.mc.level.getBlockEntity(EAST)).setText(text("Mine"), SignTextSlot.FRONT);
            ((SignBlockEntity) schematic().getBlockEntity(EAST)).setText(text("Theirs"), SignTextSlot.FRONT);
            // Slot 5 was given nothing, so the click on the east sign is a plain interaction with
            // it rather than a placement from slot 0.
            rig.mc.player.getInventory().setSelectedSlot(5);
            rig.mc.gameMode.useItemOn(rig.mc.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new Vec3(1.5, 65.5, 0.5), Direction.NORTH, EAST, false));
            ClientDriver.tick(2);
            assertEquals(EAST, rig.mc.getConnection().getOpenSignEditor().pos());
            // The count is still 1 from the first sign, so no second update was sent, and the
            // client keeps "Mine" rather than the schematic's "Theirs".
            assertEquals(1, rig.sent(ServerboundSignUpdatePacket.class));
            assertEquals("Mine", line(rig.mc.level, EAST, 0));
        }
    }

    @Test
    void aChiseledBookshelfGetsTheWantedBookIntoTheMissingSlot() {
        // The world block has slot 0 filled, and the wanted state adds slot 4; the schematic block
        // entity holds the book at index 4 to match.
        final BlockState have = Blocks.CHISELED_BOOKSHELF.defaultBlockState().setValue(ChiseledBookShelfBlock.FACING, Direction.NORTH)
                .setValue(BlockStateProperties.SLOT_0_OCCUPIED, true);
        final BlockState want = have.setValue(BlockStateProperties.SLOT_4_OCCUPIED, true);
        // Three books go in slot 2. Placing one into slot 4 leaves 2, which the last assertion
        // checks.
        try (Rig rig = new Rig().wants(want).give(2, new ItemStack(Items.BOOK, 3))) {
            ((ChiseledBookShelfBlockEntity) schematic().getBlockEntity(CELL)).getItems().set(4, new ItemStack(Items.BOOK));
            // The server block differs from the schematic only in slot 4, so that slot is the one
            // to fill.
            rig.server.setBlock(CELL, have);
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(want, rig.client(CELL));
            assertTrue(((ChiseledBookShelfBlockEntity) rig.mc.level.getBlockEntity(CELL)).getItems().get(4).is(Items.BOOK));
            assertEquals(2, rig.mc.player.getInventory().getItem(2).getCount());
        }
    }

    @Test
    void anUnpoweredShelfGetsTheExactStackAndAPoweredChainIsSwappedWithTheArrangedHotbar() {
        try (Rig rig = new Rig().wants(SHELF).give(20, new ItemStack(Items.BONE_MEAL, 3))) {
            shelf(schematic(), CELL).set(1, new ItemStack(Items.BONE_MEAL, 3));
            rig.server.setBlock(CELL, SHELF);
            rig.look(CELL, Direction.NORTH);
            // First the stack goes into an empty hotbar slot, then the click puts it on the shelf.
            for (int i = 0; i < 3 && shelf(rig.mc.level, CELL).get(1).isEmpty(); i++) {
                ClientDriver.use();
                ClientDriver.tick(10);
            }
            assertTrue(shelf(rig.mc.level, CELL).get(1).is(Items.BONE_MEAL));
            assertEquals(3, shelf(rig.mc.level, CELL).get(1).getCount());
            // Slot 20 lies in the main inventory, outside the hotbar; it is now empty because the
            // whole stack of 3 moved to the shelf.
            assertTrue(rig.mc.player.getInventory().getItem(20).isEmpty());
        }
        // A book sits in slot 10 and five dirt in slot 11; the schematic wants the book in the
        // east shelf's slot 0 and the dirt in CELL's slot 2.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, POWERED, new BlockPos(1, 0, 0), POWERED))
                .give(10, new ItemStack(Items.BOOK)).give(11, new ItemStack(Blocks.DIRT, 5))) {
            // The chain runs from the east shelf to the west one (left to right seen from the front).
            shelf(schematic(), EAST).set(0, new ItemStack(Items.BOOK));
            shelf(schematic(), CELL).set(2, new ItemStack(Blocks.DIRT, 5));
            rig.server.setBlock(CELL, POWERED);
            rig.server.setBlock(EAST, POWERED);
            rig.look(CELL, Direction.NORTH);
            // Up to five rounds, stopping once CELL's slot 2 is filled.
            for (int i = 0; i < 5 && shelf(rig.mc.level, CELL).get(2).isEmpty(); i++) {
                ClientDriver.use();
                ClientDriver.tick(10);
            }
            assertTrue(shelf(rig.mc.level, EAST).get(0).is(Items.BOOK));
            assertEquals(5, shelf(rig.mc.level, CELL).get(2).getCount());
            // The window at the right end of the hotbar took the shelves' old (empty) slots.
            for (int slot = 3; slot < 9; slot++) {
                assertTrue(rig.mc.player.getInventory().getItem(slot).isEmpty());
            }
            // A single use-on-block packet was enough for the whole powered chain.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
        }
    }

    @Test
    void aLilyPadIsPlacedByAimingAtTheWaterAndAStrayUseIsCancelled() {
        // A lily pad needs water below it, so the server gets water under CELL but none under
        // EAST.
        final BlockState lily = Blocks.LILY_PAD.defaultBlockState();
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, lily, new BlockPos(1, 0, 0), lily))
                .give(0, new ItemStack(Items.LILY_PAD, 4))) {
            rig.server.setBlock(CELL.below(), Blocks.WATER.defaultBlockState());
            // Aims low in CELL, 0.05 above its bottom face.
            rig.look(new Vec3(0.5, 65.05, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(lily, rig.client(CELL));
            // The pad goes down through one plain item-use packet, with no use-on-block packet,
            // and the stack drops from 4 to 3.
            assertEquals(1, rig.sent(ServerboundUseItemPacket.class));
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            assertEquals(3, rig.mc.player.getInventory().getItem(0).getCount());
            // No water under the east cell: the guard cancels the click and the handler's use of the item is cancelled too.
            rig.look(new Vec3(1.5, 65.05, 0.5));
            ClientDriver.tick(25);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertTrue(rig.client(EAST).isAir());
            // The count is still 1 and EAST stays air, so the second click sent no item use.
            assertEquals(1, rig.sent(ServerboundUseItemPacket.class));
        }
    }
}

/*
 * Checks the rules behind sign and shelf fixes. Opening a sign editor in the client world is
 * answered at once with the schematic sign's lines, but only where the schematic has a sign and
 * the fix is on. ShelfFill.plan is called directly on two bare Level objects to check when a fix
 * is planned, which item it asks for and where it aims. A powered shelf is driven through Rig to
 * check the exact container clicks that clear its hotbar window, and the single creative slot set.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.ShelfFill;
import com.meldario.easyplacefixplus.core.StateFix;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import java.util.List;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** The rules jobs 17 and 7 (shelves) rest on: SignEditor's branches, ShelfFill's plans, ShelfSwap's hotbar steps. */
class SignShelfRulesTest {
    /**
     * The cell east of CELL lies outside the one-cell schematic that wants builds.
     */
    private static final BlockPos EAST = CELL.offset(1, 0, 0);
    private static final BlockState SIGN = Blocks.OAK_SIGN.defaultBlockState().setValue(BlockStateProperties.ROTATION_16, 8);
    private static final BlockState SHELF = Blocks.OAK_SHELF.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH).setValue(BlockStateProperties.POWERED, true);

    @Test
    void theEditorIsAnsweredOnlyForAnEmptySideOfASchematicSignWhileTheFixIsOn() {
        try (Rig rig = new Rig().wants(SIGN)) {
            final SignBlockEntity ghost = (SignBlockEntity) SchematicWorldHandler.getSchematicWorld().getBlockEntity(CELL);
            ghost.setText(new SignText().setMessage(1, Component.literal("back")), SignTextSlot.BACK);
            rig.server.setBlock(CELL, SIGN);
            rig.server.setBlock(EAST, SIGN);
            // The back side gets the back's lines.
            rig.mc.getConnection().handleOpenSignEditor(new ClientboundOpenSignEditorPacket(CELL, SignTextSlot.BACK));
            // The answer is the last packet sent, read straight after the open is handled.
            final ServerboundSignUpdatePacket sent = (ServerboundSignUpdatePacket) rig.mc.player.connection.sentPackets()
                    .get(rig.mc.player.connection.sentPackets().size() - 1);
            assertEquals(new ServerboundSignUpdatePacket(CELL, List.of("", "back", "", ""), SignTextSlot.BACK), sent);
            // The answered editor is never left open on the client.
            assertNull(rig.mc.getConnection().getOpenSignEditor());
            // No sign in the schematic there, or the fix off: the editor opens as usual.
            final ClientboundOpenSignEditorPacket east = new ClientboundOpenSignEditorPacket(EAST, SignTextSlot.FRONT);
            rig.mc.getConnection().handleOpenSignEditor(east);
            // With no schematic sign at EAST, the packet is kept as the open editor, as usual.
            assertSame(east, rig.mc.getConnection().getOpenSignEditor());
            FixConfigs.EP_ENABLED.setBooleanValue(false);
            final ClientboundOpenSignEditorPacket off = new ClientboundOpenSignEditorPacket(CELL, SignTextSlot.FRONT);
            rig.mc.getConnection().handleOpenSignEditor(off);
            assertSame(off, rig.mc.getConnection().getOpenSignEditor());
            // Of the three opens, only the first was answered with a sign update.
            assertEquals(1, rig.sent(ServerboundSignUpdatePacket.class));
        }
    }

    @Test
    void shelvesArePlannedOnlyForTheSameBlockAndFacingAndByItemKind() {
        // Two bare levels stand for the world and the schematic; for the bookshelf, the world's
        // state is passed to plan directly rather than set in the level.
        final Level world = new Level();
        final Level schematic = new Level();
        final BlockState books = Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        final BlockState wanted = books.setValue(BlockStateProperties.SLOT_2_OCCUPIED, true);
        schematic.setBlock(CELL, wanted, 3);
        // No stored book: a plain book will do; aimed at the top row's right-hand slot.
        final StateFix.Fix fix = ShelfFill.plan(world, schematic, CELL, wanted, books);
        assertTrue(fix.tool().test(new ItemStack(Items.BOOK)));
        // x 1/6 is the centre of the third of the face nearest x 0, and y 0.75 the centre of the
        // upper half, which is where the aim for slot 2 lands.
        assertEquals(CELL.getX() + 1.0 / 6.0, fix.point().x, 1e-9);
        assertEquals(CELL.getY() + 0.75, fix.point().y, 1e-9);
        // A different facing, or a different block, gives no plan.
        assertNull(ShelfFill.plan(world, schematic, CELL, wanted, books.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST)));
        assertNull(ShelfFill.plan(world, schematic, CELL, wanted, Blocks.OAK_SHELF.defaultBlockState()));
        // A shelf compares the kind of item only; the middle slot is aimed at its column.
        final BlockState shelf = SHELF.setValue(BlockStateProperties.POWERED, false);
        schematic.setBlock(CELL, shelf, 3);
        world.setBlock(CELL, shelf, 3);
        ((ShelfBlockEntity) schematic.getBlockEntity(CELL)).getItems().set(1, new ItemStack(Blocks.DIRT, 4));
        // The schematic's middle slot holds 4 dirt and the world's shelf is empty, which yields
        // the single-slot path aimed at x + 0.5, the middle column.
        assertEquals(StateFix.Path.SHELF_SINGLE, ShelfFill.plan(world, schematic, CELL, shelf, shelf).path());
        assertEquals(CELL.getX() + 0.5, ShelfFill.plan(world, schematic, CELL, shelf, shelf).point().x, 1e-9);
        ((ShelfBlockEntity) world.getBlockEntity(CELL)).getItems().set(1, new ItemStack(Blocks.DIRT, 1));
        // Once the world's slot holds 1 dirt, the count no longer matters and nothing is planned.
        assertNull(ShelfFill.plan(world, schematic, CELL, shelf, shelf));
    }

    @Test
    void aPoweredShelfFreesItsHotbarWindowStepByStepOrSetsItInCreative() {
        // Hotbar 6 holds stone, which the shelf does not want, and hotbar 7 holds 5 dirt where 2
        // are wanted. The hand starts in slot 7, inside the window of hotbar indexes 6 to 8.
        try (Rig rig = new Rig().wants(SHELF).give(6, new ItemStack(Blocks.STONE, 3)).give(7, new ItemStack(Blocks.DIRT, 5))) {
            final List<ItemStack> want = ((ShelfBlockEntity) SchematicWorldHandler.getSchematicWorld().getBlockEntity(CELL)).getItems();
            want.set(0, new ItemStack(Items.BOOK));
            want.set(1, new ItemStack(Blocks.DIRT, 2));
            rig.server.setBlock(CELL, SHELF);
            rig.mc.player.getInventory().setSelectedSlot(7);
            rig.look(CELL, Direction.NORTH);
            // Three uses, each followed by ten ticks, let the steps run one after another.
            for (int i = 0; i < 3; i++) {
                ClientDriver.use();
                ClientDriver.tick(10);
            }
            // The hand leaves the window (hotbar 7 to 9) first; a foreign stack is swapped out, an excess is split off.
            assertEquals(5, rig.mc.player.getInventory().getSelectedSlot());
            final int menu = rig.mc.player.inventoryMenu.containerId;
            // In the inventory menu, slots 9 to 35 are the main inventory and 36 to 44 the hotbar,
            // so 43 is hotbar 7. The swap moves the stone from hotbar 6 into slot 9. The dirt is
            // then picked up whole and two single right-clicks put back 2, leaving 3 carried,
            // which go into slot 10.
            assertEquals(List.of(new ServerboundContainerClickPacket(menu, 9, 6, ContainerInput.SWAP),
                    new ServerboundContainerClickPacket(menu, 43, 0, ContainerInput.PICKUP),
                    new ServerboundContainerClickPacket(menu, 43, 1, ContainerInput.PICKUP),
                    new ServerboundContainerClickPacket(menu, 43, 1, ContainerInput.PICKUP),
                    new ServerboundContainerClickPacket(menu, 10, 0, ContainerInput.PICKUP)),
                    rig.mc.player.connection.sentPackets().stream().filter(ServerboundContainerClickPacket.class::isInstance).toList());
            // In creative the window slot is set to the wanted stack at once.
            rig.mc.player.setCreative(true);
            ClientDriver.use();
            final ServerboundSetCreativeModeSlotPacket set = (ServerboundSetCreativeModeSlotPacket) rig.mc.player.connection.sentPackets()
                    .stream().filter(ServerboundSetCreativeModeSlotPacket.class::isInstance).findFirst().orElseThrow();
            // Slot 43 is hotbar 7, the window slot that should hold the dirt.
            assertEquals(43, set.slotNum());
            assertEquals(2, rig.mc.player.getInventory().getItem(7).getCount());
        }
    }
}

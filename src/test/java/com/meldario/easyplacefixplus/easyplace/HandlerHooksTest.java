/*
 * Tests the mod's hooks in Litematica's easy place handler: its cache of recently clicked
 * positions, the item the handler asks for a schematic state, the pick-block search that brings an
 * item from the inventory, and MaterialCache lookups made outside the handler. Each scenario
 * builds a Rig with a wanted state and stocked slots, presses use through ClientDriver and reads
 * back the client block, the selected slot, stack counts, sent packets or chat lines.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.ItemData;

import fi.dy.masa.litematica.materials.MaterialCache;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 13, 14 and 15: the mod's hooks in Litematica's handler: position cache, required item, pick block. */
class HandlerHooksTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();

    /**
     * Builds a stack of four light items that carry the given light level.
     */
    private static ItemStack light(final int level) {
        return LightBlock.setLightOnStack(new ItemStack(Items.LIGHT, 4), level);
    }

    @Test
    void aCachedCellThatStillNeedsAClickIsClickedAgain() {
        try (Rig rig = new Rig().wants(STONE).give(0, new ItemStack(Blocks.STONE, 8))) {
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(4);
            // Broken again well within Litematica's one-second cache of the click.
            rig.server.setBlock(CELL, Blocks.AIR.defaultBlockState());
            // The second click comes 4 + 4 = 8 ticks after the first, far inside the 20 ticks of a
            // second.
            ClientDriver.tick(4);
            ClientDriver.use();
            ClientDriver.tick(2);
            // Two placement packets were sent, so the cached position did not swallow the second
            // click.
            assertEquals(2, rig.sent(ServerboundUseItemOnPacket.class));
            assertEquals(STONE, rig.client(CELL));
        }
    }

    @Test
    void theRequiredItemIsTheOneTheModSubstitutes() {
        // The schematic wants a potted poppy, but only an empty flower pot is held.
        try (Rig rig = new Rig().wants(Blocks.POTTED_POPPY.defaultBlockState()).give(4, new ItemStack(Blocks.FLOWER_POT, 2))) {
            rig.look(new Vec3(0.5, 65.2, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The empty pot was placed, so the handler accepted it in place of the potted plant.
            assertEquals(Blocks.FLOWER_POT.defaultBlockState(), rig.client(CELL));
        }
        try (Rig rig = new Rig().wants(Blocks.GRASS_BLOCK.defaultBlockState()).give(4, new ItemStack(Blocks.DIRT, 2))) {
            FixConfigs.EP_DIRT_FOR_GRASS.setBooleanValue(true);
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // With dirt allowed for grass and no grass held, dirt is placed.
            assertEquals(Blocks.DIRT.defaultBlockState(), rig.client(CELL));
        }
        try (Rig rig = new Rig().wants(Blocks.STRIPPED_OAK_LOG.defaultBlockState())
                .give(4, new ItemStack(Blocks.OAK_LOG, 2)).give(5, new ItemStack(Items.IRON_AXE))) {
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // The plain log is placed for the stripped one; the axe in slot 5 is there for the
            // stripping.
            assertEquals(Blocks.OAK_LOG.defaultBlockState(), rig.client(CELL));
        }
        // The light block has no shape to aim at: the air search finds its cell.
        final BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 7);
        // Slot 0 holds a level 15 light and slot 2 holds a level 7 light.
        try (Rig rig = new Rig().wants(light).give(0, light(15)).give(2, light(7))) {
            rig.look(Vec3.atCenterOf(CELL));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The handler switched to slot 2, whose light level matches the wanted state.
            assertEquals(2, rig.mc.player.getInventory().getSelectedSlot());
            assertEquals(light, rig.client(CELL));
        }
    }

    @Test
    void pickBlockFindsAnItemWhoseComponentsDiffer() {
        final ItemStack named = new ItemStack(Blocks.STONE, 8);
        // An empty block state component makes this stack's components differ from a plain stone
        // stack.
        named.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
        // Slot 20 is outside the hotbar, so pick block must move the stack.
        try (Rig rig = new Rig().wants(STONE).give(20, named)) {
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // One container click moved the stack into the hotbar.
            assertEquals(1, rig.sent(ServerboundContainerClickPacket.class));
            assertEquals(STONE, rig.client(CELL));
            // The stack is now in slot 0 and lost one item to the placement: 8 - 1 = 7.
            assertEquals(7, rig.mc.player.getInventory().getItem(0).getCount());
        }
    }

    @Test
    void loosePickBlockStillMatchesItemData() {
        // A light of another level is not taken for the wanted one; the miss is reported.
        final BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 7);
        try (Rig rig = new Rig().wants(light).give(20, light(15))) {
            // Records the chat size before the click, so only lines added afterward are searched.
            FixConfigs.CHAT_MESSAGES.setBooleanValue(true);
            final int chat = rig.mc.gui.hud.getChatMessages().size();
            rig.look(Vec3.atCenterOf(CELL));
            ClientDriver.use();
            // No container click was sent, so the level 15 light was not taken.
            assertEquals(0, rig.sent(ServerboundContainerClickPacket.class));
            assertTrue(rig.mc.gui.hud.getChatMessages().stream().skip(chat).anyMatch(line -> line.getString().contains("Missing")));
        }
    }

    @Test
    void materialCacheOverridesOutsideTheHandler() {
        try (Rig rig = new Rig()) {
            final MaterialCache cache = MaterialCache.getInstance();
            // One vine item per grown face.
            final BlockState vine = Blocks.VINE.defaultBlockState().setValue(BlockStateProperties.NORTH, true)
                    .setValue(BlockStateProperties.EAST, true).setValue(BlockStateProperties.UP, true);
            // Vine needs one item per face, so three grown faces give a count of 3.
            assertEquals(3, cache.getRequiredBuildItemForState(vine, rig.mc.level, CELL).getCount());
            // A light carries its level; a plain lookup (not from the handler) keeps the potted plant.
            final ItemStack light = cache.getRequiredBuildItemForState(
                    Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 4), rig.mc.level, CELL);
            // The required light item carries the state's level of 4.
            assertEquals(4, ItemData.lightLevel(light));
            // A lookup outside the handler still asks for the potted poppy item itself, while the
            // handler asked for the flower pot.
            assertEquals(Blocks.POTTED_POPPY.asItem(),
                    cache.getRequiredBuildItemForState(Blocks.POTTED_POPPY.defaultBlockState(), rig.mc.level, CELL).getItem());
        }
    }
}

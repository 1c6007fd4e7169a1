/*
 * Drives easy place clicks through Litematica's handler in a test Rig and checks how the guard
 * handles block families that need their own click: multiface blocks, double chests, hanging
 * plants, items that carry data, blocks that act on right click, and protocol hits on a vanilla
 * server. Each test builds a Rig from a wanted state or a small schematic with stocked slots,
 * aims, presses use through ClientDriver and runs two ticks so the click reaches the server and
 * comes back. It then reads the client's block or the sent packet count. FixConfigs flags are
 * switched partway through a test to show which branch each flag opens.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.util.EasyPlaceProtocol;
import fi.dy.masa.litematica.util.PlacementHandler;
import fi.dy.masa.malilib.util.LayerMode;

import java.util.Map;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 9: the guard's branches for families that need their own click, through Litematica's handler. */
class GuardBranchesTest {
    /**
     * Plain support and neighbour block, used to give faces, vines and chests something to rest
     * on.
     */
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * One block toward +x from CELL, which is east in Minecraft coordinates.
     */
    private static final BlockPos EAST = CELL.offset(1, 0, 0);

    @Test
    void aMissingMultifaceFaceIsAddedByLookingAtIt() {
        // The lichen already present in the world, with only its floor face grown.
        final BlockState floor = Blocks.GLOW_LICHEN.defaultBlockState().setValue(BlockStateProperties.DOWN, true);
        // The schematic also wants the east face, so the click must add that face and no other.
        final BlockState wanted = floor.setValue(BlockStateProperties.EAST, true);
        try (Rig rig = new Rig().wants(wanted).give(0, new ItemStack(Blocks.GLOW_LICHEN, 8))) {
            // Stone on both sides gives the lichen a wall to grow on to the west and to the east,
            // so only the aim decides which face is added.
            rig.server.setBlock(CELL.offset(-1, 0, 0), STONE);
            rig.server.setBlock(EAST, STONE);
            rig.server.setBlock(CELL, floor);
            // Looking south and a little west, a plain click would grow the west face.
            rig.look(new Vec3(0.3, 65.05, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The result holds the east face, not the west face a plain click would have added.
            assertEquals(wanted, rig.client(CELL));
        }
    }

    @Test
    void theSecondChestJoinsTheFirstAsTheOtherHalf() {
        final BlockState chest = Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        final BlockState right = chest.setValue(BlockStateProperties.CHEST_TYPE, ChestType.RIGHT);
        final BlockState left = chest.setValue(BlockStateProperties.CHEST_TYPE, ChestType.LEFT);
        // A two-cell schematic with its origin on CELL, as the asserts on CELL and EAST show: the
        // right half at CELL and the left half east of it, both facing south.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, right, new BlockPos(1, 0, 0), left))
                .give(0, new ItemStack(Blocks.CHEST, 8))) {
            // The first half goes down single while its partner is missing.
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // The first chest is the default single type, not yet a right half.
            assertEquals(chest, rig.client(CELL));
            // Without turning, only a sneaking click on the first one's side gives the second its facing: the first
            // is not opened, the two pair up.
            FixConfigs.EP_NO_TURN.setBooleanValue(true);
            rig.look(EAST, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // The new chest is the left half, and the first one turned into the right half, so the
            // two paired.
            assertEquals(left, rig.client(EAST));
            assertEquals(right, rig.client(CELL));
            // No container is open on the server, so the sneaking click did not open the first
            // chest.
            assertNull(rig.server.openContainer());
        }
    }

    @Test
    void aGrowingPlantWaitsForItsSupportThenGoesDownAsItsHead() {
        // The schematic wants the vine body, but only the head item is held, and nothing stands
        // above CELL yet.
        try (Rig rig = new Rig().wants(Blocks.CAVE_VINES_PLANT.defaultBlockState()).give(0, new ItemStack(Blocks.CAVE_VINES, 8))) {
            rig.look(Vec3.atCenterOf(CELL));
            ClientDriver.use();
            ClientDriver.tick(2);
            // With no support above, the guard holds the click back and sends nothing.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            // Stone above CELL is the support the hanging plant needs.
            rig.server.setBlock(CELL.above(), STONE);
            ClientDriver.use();
            ClientDriver.tick(2);
            // The plant goes down as the plain cave vines head state, not as the body state the
            // schematic names.
            assertEquals(Blocks.CAVE_VINES.defaultBlockState(), rig.client(CELL));
        }
    }

    @Test
    void theHeldItemMustCarryTheWantedDataAndGrassIsPreferredToDirt() {
        // A light of another level is not placed for the wanted one, unless wrong states may be placed.
        final BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 7);
        // The held light carries level 15, while the schematic wants level 7.
        try (Rig rig = new Rig().wants(light).give(0, LightBlock.setLightOnStack(new ItemStack(Items.LIGHT, 4), 15))) {
            rig.look(Vec3.atCenterOf(CELL));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The level mismatch blocks the click, so no packet goes out.
            assertEquals(0, rig.sent(ServerboundUseItemOnPacket.class));
            // With wrong states allowed, the same click is sent.
            FixConfigs.EP_SKIP_WRONG.setBooleanValue(false);
            ClientDriver.use();
            ClientDriver.tick(2);
            // The placed light has the item's level of 15, not the wanted level of 7.
            assertEquals(light.setValue(LightBlock.LEVEL, 15), rig.client(CELL));
        }
        // Dirt stands in for grass only while there is no grass block to place.
        try (Rig rig = new Rig().wants(Blocks.GRASS_BLOCK.defaultBlockState())
                .give(0, new ItemStack(Blocks.DIRT, 2)).give(4, new ItemStack(Blocks.GRASS_BLOCK, 2))) {
            FixConfigs.EP_DIRT_FOR_GRASS.setBooleanValue(true);
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // Grass was placed, so the substitution did not use the dirt while grass was in the
            // inventory.
            assertEquals(Blocks.GRASS_BLOCK.defaultBlockState(), rig.client(CELL));
        }
    }

    @Test
    void aClickOnABlockThatActsOnRightClickSneaks() {
        final BlockState trapdoor = Blocks.OAK_TRAPDOOR.defaultBlockState();
        // The schematic is one cell wide and two tall, with stone in the cell above CELL, while
        // the world has a closed trapdoor in CELL.
        try (Rig rig = new Rig().schematic(new BlockPos(1, 2, 1), Map.of(new BlockPos(0, 1, 0), STONE)).give(0, new ItemStack(Blocks.STONE, 8))) {
            rig.server.setBlock(CELL, trapdoor);
            // Layers above the cell: the handler finds nothing and the vanilla use on the trapdoor goes on.
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL_ABOVE);
            DataManager.getRenderLayerRange().setLayerAbove(70);
            // A y of 65.1875 is 3/16 of a block above the cell floor, which is the top face of a
            // closed bottom trapdoor.
            rig.look(new Vec3(0.5, 65.1875, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The stone was placed on the trapdoor's top.
            assertEquals(STONE, rig.client(CELL.above()));
            // The trapdoor is unchanged, so the click sneaked instead of toggling it.
            assertEquals(trapdoor, rig.client(CELL));
        } finally {
            // Resets the layer mode even if an assert fails, so later tests see every layer.
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        }
    }

    @Test
    void onAVanillaServerProtocolHitsAreMovedOntoTheCell() {
        final BlockState candle = Blocks.CANDLE.defaultBlockState();
        final BlockState candles = candle.setValue(BlockStateProperties.CANDLES, 2);
        // Stone is wanted at CELL and two candles east of it; slot 0 holds stone and slot 1 holds
        // candles.
        try (Rig rig = new Rig().schematic(new BlockPos(2, 1, 1), Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), candles))
                .give(0, new ItemStack(Blocks.STONE, 8)).give(1, new ItemStack(Blocks.CANDLE, 8))) {
            // Sets the handler to the V3 protocol, which encodes the wanted state in the hit.
            PlacementHandler.setEffectiveProtocolVersion(EasyPlaceProtocol.V3);
            rig.look(CELL, Direction.NORTH);
            ClientDriver.use();
            ClientDriver.tick(2);
            // Without plain hits the protocol click does not fill the cell on this server.
            assertTrue(rig.client(CELL).isAir());
            FixConfigs.EP_PLAIN_HITS.setBooleanValue(true);
            ClientDriver.use();
            ClientDriver.tick(2);
            assertEquals(STONE, rig.client(CELL));
            // Both clicks sent a packet, and only the second one, with the plain hit, placed the
            // stone.
            assertEquals(2, rig.sent(ServerboundUseItemOnPacket.class));
            // A click the guard only marks for confirmation (one more candle) gets the plain hit too.
            rig.server.setBlock(EAST, candle);
            // Aims at the single candle east of CELL, so the click adds one more candle.
            rig.look(new Vec3(1.5, 65.2, 0.5));
            ClientDriver.use();
            ClientDriver.tick(2);
            // The second candle was added: one candle became two.
            assertEquals(candles, rig.client(EAST));
        }
    }
}

/*
 * Tests the rules for a schematic's entities. SchematicEntities.collect finds the wanted entities
 * of a placement, following its rotation and mirror and skipping types without a kind. match and
 * matchApprox pair a ghost with a real entity by distance, stand octant, frame face and frame
 * content. The handler decides when a ghost is clicked at all. place builds a schematic whose
 * region starts at (1, 0, 0), pairing each recipe with a position by index; the caller registers
 * it and removes it in finally. The handler tests count only the mod's clicks at MIDDLE_OF_WALL.
 * They check that glass in front, the layer range, a frame holding another item, a crystal without
 * obsidian or with its column blocked all stop the click. In creative with an empty hotbar, the
 * frame is supplied through the creative slot packet.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.core.EntityPlace;
import com.meldario.easyplacefixplus.core.SchematicEntities;
import com.meldario.easyplacefixplus.core.SchematicEntities.Status;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.LayerMode;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.client.main.server.EntitiesAndBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules job 6 rests on: where the schematic's entities are wanted, how a real one is matched, when a ghost is clicked. */
class EntityRulesTest {
    /**
     * Where the mod's own click on the wall behind CELL lands; uses from the off-centre look land
     * elsewhere.
     */
    private static final Vec3 MIDDLE_OF_WALL = new Vec3(0.5, 65.5, 1.0);

    /**
     * Wraps an entity maker so that the entity is set at the given position and yaw.
     */
    private static <T extends Entity> Function<Level, Entity> at(final Function<Level, T> type, final Vec3 pos, final float yaw) {
        return level -> {
            final T entity = type.apply(level);
            entity.setPos(pos.x, pos.y, pos.z);
            entity.setYRot(yaw);
            return entity;
        };
    }

    /**
     * A frame on the north face at CELL holding the given item; EMPTY gives an empty frame.
     */
    private static ItemFrame frame(final Level level, final ItemStack item) {
        final ItemFrame frame = new ItemFrame(level, CELL, Direction.NORTH);
        frame.setItem(item);
        return frame;
    }

    /**
     * The region starts at (1, 0, 0) and is two cells each way; at must hold at least as many
     * positions as there are recipes.
     */
    private static SchematicPlacement place(final BlockPos origin, final List<Function<Level, Entity>> recipes, final Vec3... at) {
        EntityPlace.clear();
        final LitematicaSchematic schematic = new LitematicaSchematic();
        schematic.addRegion("main", new BlockPos(1, 0, 0), new BlockPos(2, 2, 2));
        for (int i = 0; i < recipes.size(); i++) {
            schematic.getEntityListForRegion("main").add(new LitematicaSchematic.EntityInfo(at[i], recipes.get(i)));
        }
        return new SchematicPlacement(schematic, origin);
    }

    private static long modClicks(final Rig rig) {
        return rig.mc.player.connection.sentPackets().stream().filter(packet -> packet instanceof ServerboundUseItemOnPacket use
                && use.hitResult().getLocation().equals(MIDDLE_OF_WALL)).count();
    }

    @Test
    void wantedEntitiesFollowThePlacementsTransformsAndSkipKindlessOnes() {
        // Origin (10, 70, 10) with a stand, a command block minecart and a crystal at their own
        // offsets.
        final SchematicPlacement placement = place(new BlockPos(10, 70, 10), List.of(
                at(level -> new ArmorStand(EntityTypes.ARMOR_STAND, level), Vec3.ZERO, 0),
                at(level -> new MinecartCommandBlock(EntityTypes.COMMAND_BLOCK_MINECART, level), Vec3.ZERO, 0),
                at(level -> new EndCrystal(EntityTypes.END_CRYSTAL, level), Vec3.ZERO, 0)),
                new Vec3(0.25, 0, 0.5), new Vec3(0.5, 0, 0.5), new Vec3(1.5, 1, 0.75));
        placement.setRotation(Rotation.CLOCKWISE_90);
        // Both the placement's rotation and the sub-region's mirror must show in the wanted
        // positions.
        placement.getRelativeSubRegionPlacement("main").setMirror(Mirror.LEFT_RIGHT);
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        DataManager.getSchematicPlacementManager().addSchematicPlacement(placement);
        try {
            final List<SchematicEntities.Wanted> wanted = SchematicEntities.collect(world);
            // The command block minecart has no kind; each other one is wanted right where Litematica pasted its ghost.
            assertEquals(List.of(SchematicEntities.Kind.ARMOR_STAND, SchematicEntities.Kind.END_CRYSTAL),
                    wanted.stream().map(SchematicEntities.Wanted::kind).toList());
            for (final SchematicEntities.Wanted one : wanted) {
                final Entity ghost = SchematicEntities.ghost(world, one);
                assertNotNull(ghost);
                assertEquals(ghost.position(), one.pos());
                // Each wanted entry carries the item that picks its ghost, one item for each.
                assertEquals(List.of(ghost.getPickResult().getItem()), one.items().stream().map(ItemStack::getItem).toList());
            }
            placement.setIgnoreEntities(true);
            // With entities ignored on the placement, nothing is wanted.
            assertTrue(SchematicEntities.collect(world).isEmpty());
        } finally {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    @Test
    void realEntitiesAreMatchedByPlaceFacingAndContent() {
        // A bare level holding only what the test adds.
        final Level level = new Level();
        final Vec3 spot = new Vec3(0.5, 65, 0.5);
        // The ghost stand at yaw 10 is not added to the level; it is only matched against.
        final Entity stand = at(l -> new ArmorStand(EntityTypes.ARMOR_STAND, l), spot, 10).apply(level);
        // Stands compare octants: 22.4 and -22.5 fall into octant 0 with 0, 22.5 does not; -180 and 180 are one octant.
        assertEquals(0, SchematicEntities.standYaw(22.4F));
        assertEquals(0, SchematicEntities.standYaw(-22.5F));
        assertEquals(1, SchematicEntities.standYaw(22.5F));
        assertEquals(SchematicEntities.standYaw(-180F), SchematicEntities.standYaw(180F));
        final Entity turned = at(l -> new ArmorStand(EntityTypes.ARMOR_STAND, l), spot.add(0.3, 0.5, 0), 60).apply(level);
        level.addFreshEntity(turned);
        // The real stand is 0.3 off sideways and 0.5 higher, close enough to be the same stand,
        // but yaw 60 is in another octant than 10.
        assertEquals(List.of(Status.MISMATCH), SchematicEntities.match(level, stand).statuses());
        // Outside 0.35 across it is not the same stand.
        turned.setPos(spot.x + 0.4, spot.y, spot.z);
        assertNull(SchematicEntities.match(level, stand).real());
        // At 0.4 across no stand matches, so the ghost counts as missing.
        assertEquals(List.of(Status.MISSING), SchematicEntities.match(level, stand).statuses());
        // The coarse match takes anything of the type within 0.6 across.
        final SchematicEntities.Wanted wanted = new SchematicEntities.Wanted(SchematicEntities.Kind.ARMOR_STAND,
                EntityTypes.ARMOR_STAND, spot, List.of(new ItemStack(Items.ARMOR_STAND)));
        // The coarse match ignores yaw and finds the stand 0.4 away.
        assertSame(turned, SchematicEntities.matchApprox(level, wanted).real());

        // Frames: the frame, then its item (missing, or mismatched by item or rotation); a frame wanted empty must be empty.
        final ItemFrame want = frame(level, new ItemStack(Items.BONE_MEAL));
        final ItemFrame have = frame(level, ItemStack.EMPTY);
        level.addFreshEntity(have);
        // The empty real frame fits the wanted frame, but its bone meal is missing.
        assertEquals(List.of(Status.OK, Status.MISSING), SchematicEntities.match(level, want).statuses());
        have.setItem(new ItemStack(Items.BONE_MEAL));
        have.setRotation(1);
        // With the item in place, rotation 1 against the wanted 0 makes the content a mismatch.
        assertEquals(List.of(Status.OK, Status.MISMATCH), SchematicEntities.match(level, want).statuses());
        // Here the real frame holds bone meal while an empty one is wanted, so the check ends on
        // the mismatch alone.
        assertEquals(List.of(Status.MISMATCH), SchematicEntities.match(level, frame(level, ItemStack.EMPTY)).statuses());
        // A frame on another face is another frame.
        assertNull(SchematicEntities.match(level, new ItemFrame(level, CELL, Direction.EAST)).real());
    }

    @Test
    void aGhostBehindABlockOrOutsideTheLayersIsNotClickedAndAnEmptyHandedCreativeTakesTheItem() {
        // The frame's position is moved by -1 in x against the region's (1, 0, 0) start, so the
        // ghost lands on CELL.
        final SchematicPlacement placement = place(BlockPos.ZERO, List.of(level -> new ItemFrame(level, CELL, Direction.NORTH)),
                new ItemFrame(new Level(), CELL, Direction.NORTH).position().add(-1, 0, 0));
        DataManager.getSchematicPlacementManager().addSchematicPlacement(placement);
        // The frames wait in slot 5: the hand stays empty, so the vanilla use after the handler does nothing.
        try (Rig rig = new Rig().give(5, new ItemStack(Items.ITEM_FRAME, 4))) {
            rig.server.setBlock(CELL.offset(0, 0, 1), Blocks.STONE.defaultBlockState());
            // Glass at CELL.offset(0, 1, -1) stands between the player and the frame.
            rig.server.setBlock(CELL.offset(0, 1, -1), Blocks.GLASS.defaultBlockState());
            rig.look(new Vec3(0.3, 65.3, 0.97));
            ClientDriver.use();
            assertEquals(0, modClicks(rig), "glass in front");
            rig.server.setBlock(CELL.offset(0, 1, -1), Blocks.AIR.defaultBlockState());
            ClientDriver.tick(2);
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL_ABOVE);
            // Only layers from y 66 up are shown, leaving the frame at y 65 out.
            DataManager.getRenderLayerRange().setLayerAbove(66);
            ClientDriver.use();
            assertEquals(0, modClicks(rig), "below the layers");
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
            // In creative, with nothing in the hotbar, the frame goes into the selected slot through the creative packet.
            rig.mc.player.getInventory().setItem(5, ItemStack.EMPTY);
            rig.mc.player.getInventory().setSelectedSlot(3);
            // Creative mode, with slot 5 emptied and hotbar slot 3 selected.
            rig.mc.player.setCreative(true);
            ClientDriver.use();
            assertEquals(1, modClicks(rig));
            // Slot 39 in the player's inventory menu is hotbar slot 3, the selected slot.
            assertEquals(39, ((ServerboundSetCreativeModeSlotPacket) rig.mc.player.connection.sentPackets().stream()
                    .filter(ServerboundSetCreativeModeSlotPacket.class::isInstance).findFirst().orElseThrow()).slotNum());
        } finally {
            DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    @Test
    void aFrameWithAnotherItemIsLeftAloneAndACrystalNeedsObsidianAndAFreeColumn() {
        final Vec3 crystal = new Vec3(2.5, 65, 0.5);
        // A frame wanted with bone meal at CELL and a crystal at x 2.5, both moved by -1 in x as
        // in the test above.
        final SchematicPlacement placement = place(BlockPos.ZERO, List.of(level -> frame(level, new ItemStack(Items.BONE_MEAL)),
                at(l -> new EndCrystal(EntityTypes.END_CRYSTAL, l), Vec3.ZERO, 0)),
                new ItemFrame(new Level(), CELL, Direction.NORTH).position().add(-1, 0, 0), crystal.add(-1, 0, 0));
        DataManager.getSchematicPlacementManager().addSchematicPlacement(placement);
        try (Rig rig = new Rig().give(4, new ItemStack(Items.BONE_MEAL, 4)).give(5, new ItemStack(Items.END_CRYSTAL, 4))) {
            rig.server.setBlock(CELL.offset(0, 0, 1), Blocks.STONE.defaultBlockState());
            // The server already holds a frame at CELL, but with a book in it.
            EntitiesAndBlocks.spawn(rig.server, frame(rig.server.level(), new ItemStack(Items.BOOK)));
            rig.look(new Vec3(0.3, 65.3, 0.97));
            ClientDriver.use();
            ClientDriver.tick(16);
            // No interaction is sent to swap the book for bone meal.
            assertEquals(0, rig.sent(ServerboundInteractPacket.class));
            // Stone under the crystal, then obsidian with a stand in the column: no click; then it goes.
            rig.look(crystal.add(0, 1, 0));
            final AABB spot = new AABB(crystal, crystal).inflate(0.1);
            // The first click comes while the crystal would sit on stone.
            ClientDriver.use();
            rig.server.setBlock(new BlockPos(2, 64, 0), Blocks.OBSIDIAN.defaultBlockState());
            final Entity stand = at(l -> new ArmorStand(EntityTypes.ARMOR_STAND, l), crystal.add(0, 1, 0), 0).apply(rig.server.level());
            // With obsidian now below, a stand takes up the crystal's column.
            EntitiesAndBlocks.spawn(rig.server, stand);
            ClientDriver.use();
            ClientDriver.tick(2);
            // Neither click placed a crystal.
            assertTrue(rig.mc.level.getEntitiesOfClass(EndCrystal.class, spot).isEmpty());
            stand.discard();
            ClientDriver.use();
            ClientDriver.tick(2);
            // Once the stand is gone, the crystal goes up.
            assertEquals(1, rig.mc.level.getEntitiesOfClass(EndCrystal.class, spot).size());
        } finally {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }
}

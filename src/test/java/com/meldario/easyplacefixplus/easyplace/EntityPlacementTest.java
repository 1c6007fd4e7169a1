/*
 * Integration tests for placing a schematic's entities through the easy place handler: item frames
 * with items and rotations, armor stands, end crystals, minecarts, paintings and boats. ghosts
 * builds a one-cell schematic whose entities are given by recipes and registers its placement at
 * CELL; each test removes it in finally, since the placement manager is shared. The tests then set
 * up walls, rails or obsidian on the Rig's server and give items into chosen slots. They aim the
 * look and press use, often through useUntil, and check the entities that appear on the client.
 * Packet and chat checks show how many clicks the mod sent and what it reported for sizes that do
 * not fit, missing items, refused placements and boats.
 */
package com.meldario.easyplacefixplus.easyplace;

import static com.meldario.easyplacefixplus.easyplace.Rig.CELL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.EntityPlace;
import com.meldario.easyplacefixplus.core.SchematicEntities;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;

import java.util.List;
import java.util.function.Function;
import java.util.stream.StreamSupport;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 6: the schematic's entities placed through the handler (EntityPlace, SchematicEntities; easyPlaceEntities). */
class EntityPlacementTest {
    /** A frame hanging on the north face of the stone at (0, 65, 1), facing the player. */
    private static final Function<Level, Entity> FRAME = level -> new ItemFrame(level, CELL, Direction.NORTH);

    /** The rig with the schematic's entities (each built where it stands in the world) placed with a one-cell region. */
    private static SchematicPlacement ghosts(final List<Function<Level, Entity>> recipes) {
        // Clears EntityPlace's state so tries, rests and reports from an earlier test do not carry
        // over.
        EntityPlace.clear();
        // Chat messages must be on for the tests that look for reports.
        FixConfigs.CHAT_MESSAGES.setBooleanValue(true);
        final LitematicaSchematic schematic = new LitematicaSchematic();
        schematic.addRegion("main", BlockPos.ZERO, new BlockPos(1, 1, 1));
        for (final Function<Level, Entity> recipe : recipes) {
            // Each recipe is run once in a throwaway Level only to learn where its entity stands.
            final Vec3 at = recipe.apply(new Level()).position();
            // The entity is stored relative to CELL, the placement's origin, together with the
            // recipe that rebuilds it.
            schematic.getEntityListForRegion("main").add(new LitematicaSchematic.EntityInfo(at.subtract(new Vec3(CELL.getX(), CELL.getY(), CELL.getZ())), recipe));
        }
        final SchematicPlacement placement = new SchematicPlacement(schematic, CELL);
        // Registered globally; every caller removes the placement in its finally block.
        DataManager.getSchematicPlacementManager().addSchematicPlacement(placement);
        return placement;
    }

    /** Presses use on what the look points at until the client has an entity of the class in the box (at most the rounds). */
    private static <T extends Entity> List<T> useUntil(final Rig rig, final Class<T> type, final AABB box, final int rounds) {
        // The check comes before each press, so an entity already in the box costs no click, and
        // at most rounds presses are made.
        for (int i = 0; i < rounds && rig.mc.level.getEntitiesOfClass(type, box).isEmpty(); i++) {
            ClientDriver.use();
            // Sixteen ticks per round give the server time to answer before the box is checked
            // again.
            ClientDriver.tick(16);
        }
        return rig.mc.level.getEntitiesOfClass(type, box);
    }

    private static boolean chatHas(final Rig rig, final String text) {
        // A substring match over every chat line.
        return rig.mc.gui.hud.getChatMessages().stream().anyMatch(line -> line.getString().contains(text));
    }

    private static Holder<PaintingVariant> variant(final int width, final int height) {
        // The first placeable painting variant with exactly that width and height; it throws if
        // the registry has none.
        return StreamSupport.stream(BuiltInRegistries.PAINTING_VARIANT.getTagOrEmpty(PaintingVariantTags.PLACEABLE).spliterator(), false)
                .filter(holder -> holder.value().width() == width && holder.value().height() == height).findFirst().orElseThrow();
    }

    @Test
    void aFrameIsHungThenFilledThenTurned() {
        // The ghost frame holds bone meal and is turned to rotation 2.
        final SchematicPlacement placement = ghosts(List.of(level -> {
            final ItemFrame frame = new ItemFrame(level, CELL, Direction.NORTH);
            frame.setItem(new ItemStack(Items.BONE_MEAL));
            frame.setRotation(2);
            return frame;
        }));
        // Two frames in slot 0 and three bone meal in slot 1.
        try (Rig rig = new Rig().give(0, new ItemStack(Items.ITEM_FRAME, 2)).give(1, new ItemStack(Items.BONE_MEAL, 3))) {
            // Stone just south of CELL is the wall the frame hangs on.
            rig.server.setBlock(CELL.offset(0, 0, 1), Blocks.STONE.defaultBlockState());
            // At z 0.97 the look meets the wall face just inside CELL.
            rig.look(new Vec3(0.5, 65.5, 0.97));
            final AABB cell = new AABB(CELL);
            // Up to eight rounds, ending once a frame in the cell shows rotation 2.
            for (int i = 0; i < 8 && !(rig.mc.level.getEntitiesOfClass(ItemFrame.class, cell).stream()
                    .anyMatch(frame -> frame.getRotation() == 2)); i++) {
                ClientDriver.use();
                ClientDriver.tick(16);
            }
            final List<ItemFrame> frames = rig.mc.level.getEntitiesOfClass(ItemFrame.class, cell);
            assertEquals(1, frames.size());
            assertEquals(Direction.NORTH, frames.get(0).getDirection());
            assertTrue(frames.get(0).getItem().is(Items.BONE_MEAL));
            assertEquals(2, frames.get(0).getRotation());
            // One placing click, then one click for the item and two for the turns; one frame and one item used.
            assertEquals(1, rig.sent(ServerboundUseItemOnPacket.class));
            assertEquals(3, rig.sent(ServerboundInteractPacket.class));
            assertEquals(1, rig.mc.player.getInventory().getItem(0).getCount());
            assertEquals(2, rig.mc.player.getInventory().getItem(1).getCount());
        } finally {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    @Test
    void standCrystalAndMinecartArePlacedWithTheirItems() {
        // The stand lies one block west of CELL, the crystal two east over obsidian, and the cart
        // one south on a rail.
        final Vec3 stand = new Vec3(-0.5, 65, 0.5);
        final Vec3 crystal = new Vec3(2.5, 65, 0.5);
        final Vec3 cart = new Vec3(0.5, 65.0625, 1.5);
        final SchematicPlacement placement = ghosts(List.of(level -> {
            final ArmorStand ghost = new ArmorStand(EntityTypes.ARMOR_STAND, level);
            ghost.setPos(stand.x, stand.y, stand.z);
            // Yaw 90 puts the ghost stand in octant standYaw(90).
            ghost.setYRot(90);
            return ghost;
        }, level -> {
            final EndCrystal ghost = new EndCrystal(EntityTypes.END_CRYSTAL, level);
            ghost.setPos(crystal.x, crystal.y, crystal.z);
            return ghost;
        }, level -> {
            final Minecart ghost = new Minecart(EntityTypes.MINECART, level);
            ghost.setPos(cart.x, cart.y, cart.z);
            return ghost;
        }));
        try (Rig rig = new Rig().give(0, new ItemStack(Items.ARMOR_STAND)).give(1, new ItemStack(Items.END_CRYSTAL))
                .give(2, new ItemStack(Items.MINECART))) {
            rig.server.setBlock(new BlockPos(2, 64, 0), Blocks.OBSIDIAN.defaultBlockState());
            // A rail at (0, 65, 1) carries the minecart; its height explains the cart's y of
            // 65.0625.
            rig.server.setBlock(new BlockPos(0, 65, 1), Blocks.RAIL.defaultBlockState());
            // Looking at a point one block above the stand's feet.
            rig.look(stand.add(0, 1, 0));
            // A box 0.3 wide around the stand's spot catches the real one if it lands there.
            final List<ArmorStand> stands = useUntil(rig, ArmorStand.class, new AABB(stand, stand).inflate(0.3), 4);
            assertEquals(1, stands.size());
            // Turned to the ghost's octant.
            assertEquals(SchematicEntities.standYaw(90), SchematicEntities.standYaw(stands.get(0).getYRot()));
            rig.look(crystal.add(0, 1, 0));
            assertEquals(1, useUntil(rig, EndCrystal.class, new AABB(crystal, crystal).inflate(0.1), 4).size());
            rig.look(cart.add(0, 0.3, 0));
            assertEquals(1, useUntil(rig, Minecart.class, new AABB(cart, cart).inflate(0.1), 4).size());
            // Each of the three items was used up, one per entity.
            for (int slot = 0; slot < 3; slot++) {
                assertTrue(rig.mc.player.getInventory().getItem(slot).isEmpty());
            }
        } finally {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    @Test
    void aPaintingNeedsItsVariantUnlessTheLargestFitIsItsSizeAndABoatIsReported() {
        // A wall from x -1 to 3, two high: a plain painting takes the largest placeable variant that fits.
        final Holder<PaintingVariant> pool = variant(2, 1);
        final Holder<PaintingVariant> bust = variant(2, 2);
        // The two-by-one painting hangs two blocks east of CELL, the two-by-two at CELL.
        final BlockPos poolAt = CELL.offset(2, 0, 0);
        final SchematicPlacement placement = ghosts(List.of(level -> new Painting(level, poolAt, Direction.NORTH, pool),
                level -> new Painting(level, CELL, Direction.NORTH, bust), level -> {
                    final Boat boat = new Boat(EntityTypes.OAK_BOAT, level);
                    boat.setPos(-2.5, 65, -1.5);
                    return boat;
                }));
        // The paintings wait in slot 4; the hand stays empty, so a vanilla use after a skip does nothing.
        try (Rig rig = new Rig().give(4, new ItemStack(Items.PAINTING, 2))) {
            // Stone from x -1 to 3 at y 65 and 66, on z 1, is the wall both paintings hang on.
            for (int x = -1; x <= 3; x++) {
                rig.server.setBlock(new BlockPos(x, 65, 1), Blocks.STONE.defaultBlockState());
                rig.server.setBlock(new BlockPos(x, 66, 1), Blocks.STONE.defaultBlockState());
            }
            // There a plain painting would give a larger variant than the two by one: skipped with its reason.
            rig.look(new Vec3(2, 65.5, 0.97));
            ClientDriver.use();
            ClientDriver.tick(2);
            assertTrue(rig.mc.level.getEntitiesOfClass(Painting.class, new AABB(poolAt)).isEmpty());
            assertTrue(chatHas(rig, "painting size does not fit"));
            // The exact variant is taken from the hotbar.
            final ItemStack exact = new ItemStack(Items.PAINTING);
            exact.set(DataComponents.PAINTING_VARIANT, pool);
            // A painting carrying the wanted variant is placed into slot 6.
            rig.give(6, exact);
            final List<Painting> pools = useUntil(rig, Painting.class, new AABB(poolAt), 3);
            assertEquals(1, pools.size());
            // The painting that went up is the exact variant, taken from slot 6.
            assertEquals(pool, pools.get(0).getVariant());
            // Where the wanted size is the largest that fits, a plain painting does.
            rig.look(new Vec3(0, 66, 0.97));
            final List<Painting> busts = useUntil(rig, Painting.class, new AABB(CELL), 3);
            assertEquals(1, busts.size());
            assertEquals(bust, busts.get(0).getVariant());
            // The plain painting came from slot 4, leaving one there, and slot 6 is now empty.
            assertEquals(1, rig.mc.player.getInventory().getItem(4).getCount());
            assertTrue(rig.mc.player.getInventory().getItem(6).isEmpty());
            // Boats are not placed, only reported.
            rig.look(new Vec3(-2.5, 65.3, -1.5));
            ClientDriver.use();
            // The boat ghost only produces a chat report.
            assertTrue(chatHas(rig, "boats are not placed"));
        } finally {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    @Test
    void aRefusedGhostIsTriedThreeTimesThenRestsAndAMissingItemIsReportedOnce() {
        final SchematicPlacement placement = ghosts(List.of(FRAME));
        // The rig has no items yet, so the first clicks find nothing to place with.
        try (Rig rig = new Rig()) {
            rig.server.setBlock(CELL.offset(0, 0, 1), Blocks.STONE.defaultBlockState());
            // The server turns down every placement against the wall.
            rig.server.refuse(CELL.offset(0, 0, 1));
            // Aimed off the frame's middle: the vanilla use that goes on while the ghost rests hits the wall elsewhere.
            rig.look(new Vec3(0.3, 65.3, 0.97));
            ClientDriver.use();
            // Two clicks without a frame, yet the missing item is reported only once.
            ClientDriver.use();
            // The chat size before the tries, so the check for giving up reads only later lines.
            final int chat = rig.mc.gui.hud.getChatMessages().size();
            assertTrue(chatHas(rig, "needs"));
            assertEquals(1, rig.mc.gui.hud.getChatMessages().stream().filter(line -> line.getString().contains("needs")).count());
            rig.give(0, new ItemStack(Items.ITEM_FRAME, 8));
            // Twelve rounds of 16 ticks each, with frames now in slot 0.
            for (int i = 0; i < 12; i++) {
                ClientDriver.use();
                ClientDriver.tick(16);
            }
            // Three tries 750 ms apart, then the rest (10 s) holds the ghost back.
            assertEquals(3, modClicks(rig));
            assertTrue(rig.mc.gui.hud.getChatMessages().stream().skip(chat).anyMatch(line -> line.getString().contains("gave up")));
            ClientDriver.tick(60);
            // Sixty ticks later the rest is over and the ghost is tried again.
            ClientDriver.use();
            assertEquals(4, modClicks(rig));
        } finally {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    /** The mod's clicks on the middle of the wall's face (the vanilla use hits where the look does). */
    private static long modClicks(final Rig rig) {
        // The mod aims at the middle of the wall face, (0.5, 65.5, 1.0), while the off-centre look
        // sends vanilla uses elsewhere, so this filter counts only the mod's clicks.
        return rig.mc.player.connection.sentPackets().stream().filter(packet -> packet instanceof ServerboundUseItemOnPacket use
                && use.hitResult().getLocation().equals(new Vec3(0.5, 65.5, 1.0))).count();
    }
}

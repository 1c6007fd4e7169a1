/*
 * Sorts block state properties into three fixed sets (those placing a block decides, per-side
 * connections, and those placement never sets) and uses them to compare a wanted schematic state
 * with the state in the world. scored builds the per-block list of properties placement decides.
 * placementCannotChange and placementOnlyDiffers both walk properties through same, which treats a
 * property missing from either state as matching. placementOnlyDiffers first defers to
 * placementUpgradesInPlace, so a single slab where a double is wanted is not reported as a wrong
 * property. The sets are immutable statics, so there is no mutable shared state.
 */
package com.meldario.easyplacefixplus.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Sorts block state properties by whether placing a block decides them
 * (orientation) or not (neighbour connections, counts, runtime flags).
 */
@Environment(EnvType.CLIENT)
public final class Controllable {
    private Controllable() {
    }

    /**
     * Properties that placing a single block does not set.
     */
    private static final Set<Property<?>> NOT_AT_PLACEMENT =
        Set.of(BlockStateProperties.WATERLOGGED, BlockStateProperties.POWERED, BlockStateProperties.POWER,
               BlockStateProperties.TRIGGERED, BlockStateProperties.ENABLED, BlockStateProperties.LOCKED,
               BlockStateProperties.LIT, BlockStateProperties.OPEN, BlockStateProperties.EXTENDED,
               BlockStateProperties.IN_WALL, BlockStateProperties.SNOWY, BlockStateProperties.PERSISTENT,
               BlockStateProperties.DISTANCE, BlockStateProperties.STABILITY_DISTANCE, BlockStateProperties.BOTTOM,
               BlockStateProperties.SHORT, BlockStateProperties.DRAG, BlockStateProperties.FALLING,
               BlockStateProperties.UNSTABLE, BlockStateProperties.CONDITIONAL, BlockStateProperties.SIGNAL_FIRE,
               BlockStateProperties.MODE_COMPARATOR, BlockStateProperties.BED_PART, BlockStateProperties.SIDE_CHAIN_PART,
               BlockStateProperties.OCCUPIED, BlockStateProperties.DISARMED, BlockStateProperties.SHRIEKING,
               BlockStateProperties.CAN_SUMMON, BlockStateProperties.BLOOM, BlockStateProperties.TIP,
               BlockStateProperties.BERRIES, BlockStateProperties.CRACKED, BlockStateProperties.DUSTED,
               BlockStateProperties.NATURAL, BlockStateProperties.INVERTED, BlockStateProperties.EYE,
               BlockStateProperties.HAS_BOOK, BlockStateProperties.HAS_RECORD, BlockStateProperties.HAS_BOTTLE_0,
               BlockStateProperties.HAS_BOTTLE_1, BlockStateProperties.HAS_BOTTLE_2, BlockStateProperties.CRAFTING,
               BlockStateProperties.OMINOUS, BlockStateProperties.STAIRS_SHAPE, BlockStateProperties.TILT,
               BlockStateProperties.SPELEOTHEM_THICKNESS, BlockStateProperties.SCULK_SENSOR_PHASE,
               BlockStateProperties.TRIAL_SPAWNER_STATE, BlockStateProperties.VAULT_STATE,
               BlockStateProperties.CREAKING_HEART_STATE, BlockStateProperties.COPPER_GOLEM_POSE,
               BlockStateProperties.POTENT_SULFUR_STATE, BlockStateProperties.BAMBOO_LEAVES,
               BlockStateProperties.MAP, BlockStateProperties.TEST_BLOCK_MODE, BlockStateProperties.STRUCTUREBLOCK_MODE,
               BlockStateProperties.NOTEBLOCK_INSTRUMENT, BlockStateProperties.NOTE, BlockStateProperties.DELAY,
               BlockStateProperties.BITES, BlockStateProperties.HATCH, BlockStateProperties.MOISTURE,
               BlockStateProperties.STAGE, BlockStateProperties.LEVEL, BlockStateProperties.LEVEL_CAULDRON,
               BlockStateProperties.LEVEL_COMPOSTER, BlockStateProperties.LEVEL_FLOWING, BlockStateProperties.LEVEL_HONEY,
               BlockStateProperties.RESPAWN_ANCHOR_CHARGES, BlockStateProperties.DRIED_GHAST_HYDRATION_LEVELS,
               BlockStateProperties.AGE_1, BlockStateProperties.AGE_2, BlockStateProperties.AGE_3, BlockStateProperties.AGE_4,
               BlockStateProperties.AGE_5, BlockStateProperties.AGE_7, BlockStateProperties.AGE_15, BlockStateProperties.AGE_25,
               BlockStateProperties.SLOT_0_OCCUPIED, BlockStateProperties.SLOT_1_OCCUPIED, BlockStateProperties.SLOT_2_OCCUPIED,
               BlockStateProperties.SLOT_3_OCCUPIED, BlockStateProperties.SLOT_4_OCCUPIED, BlockStateProperties.SLOT_5_OCCUPIED);

    /**
     * scored drops these unless the block is a MultifaceBlock or VineBlock, whose faces are chosen
     * when placing.
     */
    private static final Set<Property<?>> SIDES =
        Set.of(BlockStateProperties.UP, BlockStateProperties.DOWN, BlockStateProperties.NORTH, BlockStateProperties.EAST,
               BlockStateProperties.SOUTH, BlockStateProperties.WEST, BlockStateProperties.NORTH_WALL,
               BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL,
               BlockStateProperties.NORTH_REDSTONE, BlockStateProperties.EAST_REDSTONE, BlockStateProperties.SOUTH_REDSTONE,
               BlockStateProperties.WEST_REDSTONE);

    /**
     * Only orientation and orientable read this set; scored does not consult it, so any property
     * outside the other two sets still counts as placement-decided there.
     */
    private static final Set<Property<?>> ORIENTATION =
        Set.of(BlockStateProperties.ATTACH_FACE, BlockStateProperties.BELL_ATTACHMENT, BlockStateProperties.FACING,
               BlockStateProperties.FACING_HOPPER, BlockStateProperties.HORIZONTAL_FACING,
               BlockStateProperties.HORIZONTAL_AXIS, BlockStateProperties.AXIS, BlockStateProperties.ORIENTATION,
               BlockStateProperties.ROTATION_16, BlockStateProperties.HALF, BlockStateProperties.DOUBLE_BLOCK_HALF,
               BlockStateProperties.SLAB_TYPE, BlockStateProperties.DOOR_HINGE, BlockStateProperties.CHEST_TYPE,
               BlockStateProperties.VERTICAL_DIRECTION, BlockStateProperties.ATTACHED, BlockStateProperties.HANGING,
               BlockStateProperties.RAIL_SHAPE, BlockStateProperties.RAIL_SHAPE_STRAIGHT, BlockStateProperties.PISTON_TYPE);

    public static boolean orientation(Property<?> property) {
        // Set.of sets reject null lookups with a NullPointerException, so callers must pass a real
        // property; the same holds for side and notAtPlacement.
        return ORIENTATION.contains(property);
    }

    /** Per-side connection properties (fences, panes, walls, redstone wire, multiface faces). */
    public static boolean side(Property<?> property) {
        return SIDES.contains(property);
    }

    /** Properties that placing the block does not set. */
    public static boolean notAtPlacement(Property<?> property) {
        return NOT_AT_PLACEMENT.contains(property);
    }

    /** Blocks with any orientation property (furnace, log, stairs, doors, slabs…). */
    public static boolean orientable(BlockState wanted) {
        // Returns at the first orientation property the state carries; the set's iteration order
        // does not matter because any hit gives true.
        for (Property<?> property : ORIENTATION) {
            if (wanted.hasProperty(property)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when {@code world} is the wanted block and differs from {@code wanted}
     * only in properties that placement does not decide.
     */
    public static boolean placementCannotChange(BlockState wanted, BlockState world) {
        // A wanted air block or a different block in the world is never reported as "cannot
        // change".
        if (wanted.isAir() || !world.is(wanted.getBlock())) {
            return false;
        }
        // Starts from the scored properties and adds back the count property and LAYERS, which
        // scored leaves out, because a different count or layer number is a real difference that
        // rules this case out.
        List<Property<?>> byPlacement = new ArrayList<>(scored(wanted));

        Property<?> counted = BlockFamilies.countProperty(wanted);
        if (counted != null) {
            byPlacement.add(counted);
        }
        // Adding LAYERS to blocks without it is harmless, since the loop below visits only the
        // block's own properties.
        byPlacement.add(BlockStateProperties.LAYERS);

        // Identical states return false: something must differ, and only outside byPlacement.
        // Example: a lever wanted unpowered, powered in the world, same face and facing; POWERED
        // is not placement-decided, so the method returns true, while a different facing returns
        // false at once.
        boolean differs = false;
        for (Property<?> property : wanted.getBlock().getStateDefinition().getProperties()) {
            if (same(wanted, world, property)) {
                continue;
            }
            if (byPlacement.contains(property)) {
                return false;
            }
            differs = true;
        }
        return differs;
    }

    /**
     * True when a double slab is wanted and a single slab of the same block is there.
     */
    public static boolean placementUpgradesInPlace(BlockState wanted, BlockState world) {
        if (!world.is(wanted.getBlock()) || !wanted.hasProperty(BlockStateProperties.SLAB_TYPE)
                || !world.hasProperty(BlockStateProperties.SLAB_TYPE)) {
            return false;
        }
        // Example: wanted DOUBLE with BOTTOM in the world gives true; wanted BOTTOM with DOUBLE in
        // the world gives false.
        return wanted.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE
            && world.getValue(BlockStateProperties.SLAB_TYPE) != SlabType.DOUBLE;
    }

    /**
     * True when the wanted block is there but one of its {@link #scored} properties differs.
     */
    public static boolean placementOnlyDiffers(BlockState wanted, BlockState world) {
        // The slab upgrade is excluded first so that a single slab under a wanted double slab is
        // not counted as a wrong SLAB_TYPE.
        if (wanted.isAir() || !world.is(wanted.getBlock()) || placementUpgradesInPlace(wanted, world)) {
            return false;
        }
        // True at the first scored property that differs; false when all match, including when the
        // block has no scored properties.
        for (Property<?> property : scored(wanted)) {
            if (!same(wanted, world, property)) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Comparable<T>> boolean same(BlockState a, BlockState b, Property<T> property) {
        // A property that either state lacks counts as equal, so a comparison never fails on a
        // missing property.
        if (!a.hasProperty(property) || !b.hasProperty(property)) {
            return true;
        }
        return a.getValue(property).equals(b.getValue(property));
    }

    /**
     * The properties placement decides: everything except counts, layers, properties
     * not set at placement, side connections (kept for multiface blocks and vines) and
     * a tripwire's attached flag.
     */
    public static List<Property<?>> scored(BlockState wanted) {
        List<Property<?>> out = new ArrayList<>();
        Property<?> counted = BlockFamilies.countProperty(wanted);
        // Side properties of multiface blocks and vines are kept because placing decides which
        // faces exist.
        boolean facesMatter = wanted.getBlock() instanceof MultifaceBlock || wanted.getBlock() instanceof VineBlock;
        // ATTACHED is an orientation property elsewhere, but it is skipped for tripwire.
        boolean tripwire = wanted.getBlock() instanceof TripWireBlock;

        for (Property<?> property : wanted.getBlock().getStateDefinition().getProperties()) {
            // counted may be null; equals with null is false, so nothing is skipped for it. The
            // output keeps the state definition's property order.
            if (property.equals(counted) || property.equals(BlockStateProperties.LAYERS)
                    || NOT_AT_PLACEMENT.contains(property) || (SIDES.contains(property) && !facesMatter)
                    || (tripwire && property.equals(BlockStateProperties.ATTACHED))) {
                continue;
            }
            out.add(property);
        }
        return out;
    }
}

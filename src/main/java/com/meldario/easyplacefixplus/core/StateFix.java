package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.CopperGolemStatueBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneWireBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.ShelfMushroomBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RedstoneSide;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a placed block matches the schematic, and which fix to queue when it doesn't.
 *
 * A fix is planned when the placed state and the schematic state disagree on a property that can be changed
 * after placement (lit, waterlogged, open, powered, pose, fill level, wire shape, a cycled property), or when
 * a pot, log, cauldron or plant needs one more use to reach the schematic's form.
 */
@Environment(EnvType.CLIENT)
public final class StateFix {
    /** Which stage of the fix executor carries a fix: tool use, block use, empty hand, bucket, or a shelf step. */
    public enum Path {
        TOOL, BLOCK_ACTION, EMPTY_HAND, BUCKET, SHELF_SWAP, SHELF_SINGLE
    }

    /** A fix: the items it accepts, its routing path, and optional hit overrides for the executor.
     *  {@code yawFacing} (nullable) is a facing to read the click yaw from; {@code point}/{@code clickFace}
     *  (both nullable) override the hit point/face outright; {@code sneak} asks for the use while sneaking. */
    public record Fix(String id, Path path, @Nullable Predicate<ItemStack> tool, boolean avoidDownFace,
                      boolean upperHalf, @Nullable Direction yawFacing,
                      @Nullable Vec3 point, @Nullable Direction clickFace, boolean sneak) {
        /** Convenience for fixes that don't sneak. */
        public Fix(String id, Path path, @Nullable Predicate<ItemStack> tool, boolean avoidDownFace,
                   boolean upperHalf, @Nullable Direction yawFacing, @Nullable Vec3 point, @Nullable Direction clickFace) {
            this(id, path, tool, avoidDownFace, upperHalf, yawFacing, point, clickFace, false);
        }
        public Fix(String id, Path path, @Nullable Predicate<ItemStack> tool, boolean avoidDownFace, boolean upperHalf,
                   @Nullable Direction yawFacing) {
            this(id, path, tool, avoidDownFace, upperHalf, yawFacing, null, null, false);
        }
    }

    private static final Predicate<ItemStack> IGNITER = s -> s.is(Items.FLINT_AND_STEEL) || s.is(Items.FIRE_CHARGE);
    private static final Predicate<ItemStack> SHOVEL = s -> s.is(ItemTags.SHOVELS);
    private static final Predicate<ItemStack> WATER = s -> s.is(Items.WATER_BUCKET);
    private static final Predicate<ItemStack> WATER_BOTTLE =
        s -> s.is(Items.POTION) && s.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER);
    private static final Predicate<ItemStack> LAVA = s -> s.is(Items.LAVA_BUCKET);
    private static final Predicate<ItemStack> POWDER_SNOW = s -> s.is(Items.POWDER_SNOW_BUCKET);
    private static final Predicate<ItemStack> EMPTY_BUCKET = s -> s.is(Items.BUCKET);
    private static final Predicate<ItemStack> GLOWSTONE = s -> s.is(Items.GLOWSTONE);
    private static final Predicate<ItemStack> ENDER_EYE = s -> s.is(Items.ENDER_EYE);
    private static final Predicate<ItemStack> SHEARS = s -> s.getItem() instanceof ShearsItem;
    private static final Predicate<ItemStack> BONE_MEAL = s -> s.is(Items.BONE_MEAL);

    private StateFix() {
    }

    /**
     * The fix for a placed block that disagrees with the schematic, or null when it matches or must be left
     * alone. The state-based fixes are tried first; the shelf logic only runs when none of them applies.
     */
    @Nullable
    public static Fix plan(Level level, @Nullable Level schematicWorld, BlockPos pos,
                            BlockState schematicState, BlockState placedState) {
        // A non-null state-based fix always wins, so ShelfFill never sees a pair that any rule in
        // plan(schematic, placed) handles.
        Fix base = plan(schematicState, placedState);
        if (base != null) {
            // Some fixes need air above the block; skip them while that space is occupied.
            return Conversions.needsAirAbove(base) && !level.getBlockState(pos.above()).isAir() ? null : base;
        }
        // No state-based fix: let the shelf logic decide.
        return ShelfFill.plan(level, schematicWorld, pos, schematicState, placedState);
    }

    /**
     * The state-based fix: potting, stripping, conversions, cauldrons and plants first, then (for the same block
     * only) the lit/waterlog/open/toggle/pose/fill/wire/cycled-property rules. Null = no fix.
     */
    @Nullable
    public static Fix plan(BlockState schematicState, BlockState placedState) {
        // Order matters: the first non-null fix is returned, so a pot, strip, conversion, cauldron
        // or plant fix takes precedence over every same-block property rule.
        Fix fix = potting(schematicState, placedState);
        if (fix != null) return fix;
        fix = stripping(schematicState, placedState);
        if (fix != null) return fix;
        fix = Conversions.fix(schematicState, placedState);
        if (fix != null) return fix;
        fix = cauldron(schematicState, placedState);
        if (fix != null) return fix;
        // Plants are checked before the same-block test, since a plant's placed block may differ from the schematic's.
        fix = plants(schematicState, placedState);
        if (fix != null) return fix;

        // Every rule below compares properties of one block, so a different block type (other than
        // the cases handled above) gets no fix at all.
        if (!placedState.is(schematicState.getBlock())) return null;
        // Only one mismatch is fixed per call; e.g. a block that is both unlit and unwaterlogged
        // gets the light fix first, and the water fix on a later plan.
        if ((fix = light(schematicState, placedState)) != null) return fix;
        if ((fix = water(schematicState, placedState)) != null) return fix;
        if ((fix = opening(schematicState, placedState)) != null) return fix;
        if ((fix = toggling(schematicState, placedState)) != null) return fix;
        if ((fix = pose(schematicState, placedState)) != null) return fix;
        if ((fix = filling(schematicState, placedState)) != null) return fix;
        if ((fix = wireShape(schematicState, placedState)) != null) return fix;
        // Cycling is tried last because it only steps one value per use and may need several
        // rounds.
        return cycling(schematicState, placedState);
    }

    /**
     * An empty flower pot whose schematic holds a plant: a tool use on the pot with that plant
     * ({@link Potting}). Null when the world block is not a flower pot or the schematic has no plant.
     */
    @Nullable
    private static Fix potting(BlockState schematic, BlockState placed) {
        if (!placed.is(Blocks.FLOWER_POT)) return null;
        Item flower = Potting.plant(schematic);
        return flower == null ? null
                : new Fix("pot", Path.TOOL, stack -> stack.is(flower), true, false, null);
    }

    /** A block that should be stripped but isn't yet: an axe use on it ({@link Stripping}). */
    @Nullable
    private static Fix stripping(BlockState schematic, BlockState placed) {
        return Stripping.needsStrip(schematic, placed)
                ? new Fix("strip", Path.TOOL, Stripping.AXE, false, false, null) : null;
    }

    /**
     * Whether a block placed for this schematic state may still need a fix afterwards. Used by the place flow
     * to decide whether a successful placement needs a follow-up check.
     */
    public static boolean mayFollowUp(BlockState schematic) {
        // Open and powered are checked without a config flag, while lit and waterlogged follow
        // their flags; a schematic value of false never triggers a follow-up here, since a freshly
        // placed block is not assumed to be lit, open or waterlogged.
        if (wants(schematic, BlockStateProperties.OPEN, true)
            || wants(schematic, BlockStateProperties.LIT, FixConfigs.EP_FIX_LIT.getBooleanValue())
            || wants(schematic, BlockStateProperties.WATERLOGGED, FixConfigs.EP_FIX_WATERLOGGED.getBooleanValue()))
            return true;
        if (ShelfFill.handles(schematic)) return true;
        if (plantNeedsFollowUp(schematic)) return true;
        if (schematic.getBlock() instanceof LeverBlock && wants(schematic, BlockStateProperties.POWERED, true))
            return true;
        if (Conversions.mayFollowUp(schematic)) return true;
        // A dot-shaped wire in the schematic always asks for a follow-up, because placement may
        // produce a cross that only a later click turns into a dot.
        if (isDot(schematic)) return true;
        if (cyclesFromDefault(schematic)) return true;
        // A statue whose schematic pose is STANDING needs no follow-up, so any non-standing pose
        // does.
        return schematic.getBlock() instanceof CopperGolemStatueBlock
                && schematic.hasProperty(BlockStateProperties.COPPER_GOLEM_POSE)
                && schematic.getValue(BlockStateProperties.COPPER_GOLEM_POSE) != CopperGolemStatueBlock.Pose.STANDING;
    }

    /**
     * The plant case, gated on {@code EP_FINISH_TOOLS}: bone meal for missing berries, a use to pick unwanted
     * berries, shears to cut a growing plant head, bone meal for a shelf mushroom younger than the schematic's.
     */
    @Nullable
    private static Fix plants(BlockState schematic, BlockState placed) {
        if (!FixConfigs.EP_FINISH_TOOLS.getBooleanValue()) return null;
        // Within one plant family the berry and cut rules are exclusive with the shelf mushroom
        // rule below; a family match that needs none of them returns null without trying it.
        if (GrowingPlants.sameFamily(schematic, placed)) {
            if (GrowingPlants.berries(schematic) && !GrowingPlants.berries(placed))
                return new Fix("berries", Path.TOOL, BONE_MEAL, false, false, null, null, null, true);
            if (!GrowingPlants.berries(schematic) && GrowingPlants.berries(placed))
                return new Fix("pick_berries", Path.BLOCK_ACTION, null, false, false, null);
            // Cutting applies only when the placed block is the head of a growing plant; a plant
            // body with the wrong cut state gets no fix.
            if (GrowingPlants.cut(schematic) && placed.getBlock() instanceof GrowingPlantHeadBlock
                    && !GrowingPlants.cut(placed))
                return new Fix("cut", Path.TOOL, SHEARS, false, false, null, null, null, true);
            return null;
        }
        // Shelf mushroom with the same facing but a lower age than the schematic's.
        if (schematic.getBlock() instanceof ShelfMushroomBlock && placed.is(schematic.getBlock())
                && schematic.getValue(ShelfMushroomBlock.FACING) == placed.getValue(ShelfMushroomBlock.FACING)
                && schematic.getValue(ShelfMushroomBlock.AGE) > placed.getValue(ShelfMushroomBlock.AGE))
            return new Fix("mushroom", Path.TOOL, BONE_MEAL, false, false, null, null, null, true);
        return null;
    }

    /** Whether the plant case may need a fix for this schematic state (only under {@code EP_FINISH_TOOLS}). */
    private static boolean plantNeedsFollowUp(BlockState schematic) {
        if (!FixConfigs.EP_FINISH_TOOLS.getBooleanValue()) return false;
        return GrowingPlants.berries(schematic) || GrowingPlants.cut(schematic)
            // a shelf mushroom at age 0 never needs bone meal
            || schematic.getBlock() instanceof ShelfMushroomBlock
                && schematic.getValue(ShelfMushroomBlock.AGE) > 0;
    }

    /** True when the flag is on and the schematic has the boolean property set to true. */
    private static boolean wants(BlockState schematic, BooleanProperty property, boolean flagOn) {
        // The flag comes first, so a disabled fix type never reads the schematic property.
        return flagOn && schematic.hasProperty(property) && schematic.getValue(property);
    }

    /** True when the schematic's delay/mode/inverted/note differs from the block's default state. */
    private static boolean cyclesFromDefault(BlockState schematic) {
        // The default state stands in for what a fresh placement yields; any other delay, mode,
        // inverted or note value will need at least one cycling click.
        BlockState fresh = schematic.getBlock().defaultBlockState();
        return differs(schematic, fresh, BlockStateProperties.DELAY)
                || differs(schematic, fresh, BlockStateProperties.MODE_COMPARATOR)
                || differs(schematic, fresh, BlockStateProperties.INVERTED)
                || differs(schematic, fresh, BlockStateProperties.NOTE);
    }

    /** Schematic wants a different lit state. Lighting uses an igniter on a block that can be lit; putting out
     *  uses a shovel on a campfire, or an empty hand on a candle cake (upper half) or a candle. */
    @Nullable
    private static Fix light(BlockState schematic, BlockState placed) {
        if (!FixConfigs.EP_FIX_LIT.getBooleanValue()) return null;
        if (!differs(schematic, placed, BlockStateProperties.LIT)) return null;
        boolean wantLit = schematic.getValue(BlockStateProperties.LIT);
        if (wantLit) {
            // Lighting needs the placed block to accept it (for example a waterlogged candle or
            // campfire can't be lit), otherwise no fix.
            return (CandleBlock.canLight(placed) || CampfireBlock.canLight(placed) || CandleCakeBlock.canLight(placed))
                ? new Fix("light", Path.TOOL, IGNITER, false, false, null) : null;
        }
        if (placed.getBlock() instanceof CampfireBlock)
            return new Fix("dowse", Path.TOOL, SHOVEL, true, false, null);
        // upperHalf is set so the click lands on the top face, where the candle of a candle cake
        // sits.
        if (placed.getBlock() instanceof CandleCakeBlock) return new Fix("snuff_cake", Path.EMPTY_HAND, null, false, true, null);
        if (placed.getBlock() instanceof CandleBlock) return new Fix("snuff", Path.EMPTY_HAND, null, false, false, null);
        return null;
    }

    /** Schematic wants a different waterlog state. false→true: water bucket on the block; true→false: empty bucket. */
    @Nullable
    private static Fix water(BlockState schematic, BlockState placed) {
        if (!FixConfigs.EP_FIX_WATERLOGGED.getBooleanValue()
            || !differs(schematic, placed, BlockStateProperties.WATERLOGGED)) return null;
        boolean wantWater = schematic.getValue(BlockStateProperties.WATERLOGGED);
        return wantWater
            ? new Fix("waterlog", Path.BUCKET, WATER, false, false, null)
            : new Fix("drain", Path.BUCKET, EMPTY_BUCKET, false, false, null);
    }

    /**
     * Schematic wants a different open state. Doors that open by hand, non-iron trapdoors and fence gates are
     * used directly; a fence gate carries the schematic's facing as the click yaw. Other doors get no fix.
     */
    @Nullable
    private static Fix opening(BlockState schematic, BlockState placed) {
        if (!differs(schematic, placed, BlockStateProperties.OPEN)) return null;
        if (placed.getBlock() instanceof DoorBlock d)
            return d.type().canOpenByHand() ? new Fix("open", Path.BLOCK_ACTION, null, false, false, null) : null;
        if (placed.getBlock() instanceof TrapDoorBlock)
            return placed.is(Blocks.IRON_TRAPDOOR) ? null : new Fix("open", Path.BLOCK_ACTION, null, false, false, null);
        if (placed.getBlock() instanceof FenceGateBlock)
            return new Fix("open", Path.BLOCK_ACTION,
                    null, false, false, schematic.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? schematic.getValue(BlockStateProperties.HORIZONTAL_FACING) : null);
        return null;
    }

    /** A placed lever whose state disagrees with the schematic is just flipped by right-clicking itself. */
    @Nullable
    private static Fix toggling(BlockState schematic, BlockState placed) {
        if (placed.getBlock() instanceof LeverBlock
            && differs(schematic, placed, BlockStateProperties.POWERED))
            return new Fix("toggle", Path.BLOCK_ACTION, null, false, false, null);
        return null;
    }

    /** A copper golem statue in the wrong pose is used with an empty hand. */
    @Nullable
    private static Fix pose(BlockState schematic, BlockState placed) {
        if (placed.getBlock() instanceof CopperGolemStatueBlock
            && differs(schematic, placed, BlockStateProperties.COPPER_GOLEM_POSE))
            return new Fix("pose", Path.EMPTY_HAND, null, false, false, null);
        return null;
    }

    /**
     * A respawn anchor below the schematic's charge, or an end portal frame missing the schematic's eye, asks for
     * one more use of the matching item on the block itself.
     */
    @Nullable
    private static Fix filling(BlockState schematic, BlockState placed) {
        if (!FixConfigs.EP_FIX_FILLING.getBooleanValue()) return null;
        if (placed.getBlock() instanceof RespawnAnchorBlock
            && differs(schematic, placed, BlockStateProperties.RESPAWN_ANCHOR_CHARGES)
            && schematic.getValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES)
                > placed.getValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES))
            return new Fix("charge", Path.TOOL, GLOWSTONE, false, false, null);
        if (placed.getBlock() instanceof EndPortalFrameBlock
            && differs(schematic, placed, BlockStateProperties.EYE)
            && schematic.getValue(BlockStateProperties.EYE))
            return new Fix("eye", Path.TOOL, ENDER_EYE, false, false, null);
        return null;
    }

    /** Cauldron filling, gated on {@code EP_FIX_FILLING}: water by bottle (or bucket when the target is full),
     *  lava or powder snow by bucket into an empty cauldron. */
    @Nullable
    private static Fix cauldron(BlockState schematic, BlockState placed) {
        if (!FixConfigs.EP_FIX_FILLING.getBooleanValue()) return null;
        boolean empty = placed.is(Blocks.CAULDRON);
        if (schematic.is(Blocks.WATER_CAULDRON)) {
            int want = schematic.getValue(BlockStateProperties.LEVEL_CAULDRON);
            // An empty cauldron counts as level 0, so a target of 2 needs two bottle uses, each
            // planned after the last one lands.
            int has = empty ? 0
                : placed.is(Blocks.WATER_CAULDRON) ? placed.getValue(BlockStateProperties.LEVEL_CAULDRON) : -1;
            // has is -1 when the placed block is neither an empty cauldron nor a water cauldron
            // (for example a lava cauldron), so no fix is planned; a level already at or above the
            // schematic's is never lowered.
            if (has < 0 || has >= want) return null;
            // A bucket fills to full, so it only fits a full target; lower levels take bottles.
            Predicate<ItemStack> item = want == 3 ? WATER.or(WATER_BOTTLE) : WATER_BOTTLE;
            return new Fix("cauldron", Path.TOOL, item, false, false, null);
        }
        if (empty && schematic.is(Blocks.LAVA_CAULDRON))
            return new Fix("cauldron_lava", Path.TOOL, LAVA, false, false, null);
        if (empty && schematic.is(Blocks.POWDER_SNOW_CAULDRON)
            && schematic.getValue(BlockStateProperties.LEVEL_CAULDRON) == 3)
            return new Fix("cauldron_snow", Path.TOOL, POWDER_SNOW, false, false, null); // a bucket only makes a full one
        return null;
    }

    /** True when {@link #cauldron} plans a fix for this pair. */
    public static boolean fillsCauldron(BlockState schematic, BlockState placed) {
        return cauldron(schematic, placed) != null;
    }

    /** Redstone wire that is a dot where the schematic has a cross, or the other way round: right-clicking it
     *  toggles between the two shapes. */
    @Nullable
    private static Fix wireShape(BlockState schematic, BlockState placed) {
        if (!(placed.getBlock() instanceof RedstoneWireBlock)) return null;
        // Only a full dot to full cross swap (or back) is fixed; partly connected wire gets no
        // fix, as one click only switches between these two shapes.
        return (isDot(schematic) && isCross(placed)) || (isCross(schematic) && isDot(placed))
            ? new Fix("dot", Path.BLOCK_ACTION, null, false, false, null) : null;
    }

    /** True when the block is redstone wire with every side NONE (dot) or every side SIDE (cross). */
    private static boolean isDot(BlockState s) { return wireSidesAll(s, RedstoneSide.NONE); }
    private static boolean isCross(BlockState s) { return wireSidesAll(s, RedstoneSide.SIDE); }

    private static boolean wireSidesAll(BlockState s, RedstoneSide want) {
        if (!(s.getBlock() instanceof RedstoneWireBlock)) return false;
        // All four horizontal sides must match, so a single connected side makes the wire neither
        // a dot nor a cross.
        for (EnumProperty<RedstoneSide> prop : RedstoneWireBlock.PROPERTY_BY_DIRECTION.values())
            if (s.getValue(prop) != want) return false;
        return true;
    }

    /** A cycled property (repeater delay, comparator mode, inverted, note) that differs: one right-click steps it,
     *  and the queue repeats until it matches. */
    @Nullable
    private static Fix cycling(BlockState schematic, BlockState placed) {
        if (differs(schematic, placed, BlockStateProperties.DELAY)
            || differs(schematic, placed, BlockStateProperties.MODE_COMPARATOR)
            || differs(schematic, placed, BlockStateProperties.INVERTED)
            || differs(schematic, placed, BlockStateProperties.NOTE))
            return new Fix("cycle", Path.BLOCK_ACTION, null, false, false, null);
        return null;
    }

    private static <T extends Comparable<T>> boolean differs(BlockState schematic, BlockState placed, Property<T> prop) {
        // A property missing from either state counts as no difference, so these rules ignore
        // blocks that lack it.
        return schematic.hasProperty(prop) && placed.hasProperty(prop) && !schematic.getValue(prop).equals(placed.getValue(prop));
    }

    /**
     * The face to right-click a fix on: a fix that acts on the block's upper half always uses the top face;
     * otherwise the preferred face, except that a fix avoiding the down face uses the top face instead.
     */
    public static Direction face(Fix fix, Direction preferred) {
        if (fix.upperHalf()) return Direction.UP;
        // e.g. preferred DOWN with avoidDownFace gives UP; preferred NORTH is kept as it is.
        return fix.avoidDownFace() && preferred == Direction.DOWN ? Direction.UP : preferred;
    }
}

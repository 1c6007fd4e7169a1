package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.mixin.easyplace.IMixinGrowingPlantBlock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.CaveVinesPlantBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.HangingMossBlock;
import net.minecraft.world.level.block.HangingRootsBlock;
import net.minecraft.world.level.block.WeepingVinesBlock;
import net.minecraft.world.level.block.WeepingVinesPlantBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Placement helpers for growing plants (cave vines / glow berries, weeping vines, kelp, twisting
 * vines…) and for hanging moss and hanging roots. A growing plant is placed as its <em>head</em>
 * block, whatever body, age or berry state the schematic stores.
 */
@Environment(EnvType.CLIENT)
public final class GrowingPlants {
    private GrowingPlants() {
    }

    /** Whether the state is a growing plant, hanging moss or hanging roots. */
    public static boolean is(BlockState state) {
        return state.getBlock() instanceof GrowingPlantBlock
            || state.getBlock() instanceof HangingMossBlock
            || state.getBlock() instanceof HangingRootsBlock;
    }

    /**
     * The side a plant's support lies on: the opposite of a growing plant's growth direction, or
     * UP for hanging vines and DOWN for ground plants (kelp, twisting) when that cannot be read off
     * the instance. Hanging moss and roots hang from above.
     */
    public static Direction support(BlockState state) {
        if (state.getBlock() instanceof GrowingPlantBlock plant) {
            try {
                // The growth direction comes from a mixin accessor; if it is absent or fails on
                // this game version, the fallback below guesses from the block class instead.
                return ((IMixinGrowingPlantBlock) plant).easyplacefixplus$growthDirection().getOpposite();
            } catch (RuntimeException | LinkageError ignored) {
            }

            // Only cave and weeping vines, head or body, count as hanging; every other growing
            // plant is assumed to grow upward from the ground.
            return hangsDown(plant) ? Direction.UP : Direction.DOWN;
        }

        // Reached for hanging moss and hanging roots, which always hang from the block above.
        return Direction.UP;
    }

    /**
     * Whether the world contents already satisfy a plant's schematic position. Growing plants
     * compare by {@linkplain #headBlock head block}, so any body, age or berries state is
     * acceptable; hanging moss and roots compare by block.
     */
    public static boolean satisfies(BlockState schematic, BlockState world) {
        // An air cell never satisfies, and neither does a schematic state this class does not
        // handle.
        if (world.isAir() || !is(schematic)) return false;
        // Any member of the same family passes, so a body block, another age or a berry state all
        // match a head in the schematic. If neither head can be resolved, both are null and the
        // check still passes.
        if (schematic.getBlock() instanceof GrowingPlantBlock) return world.getBlock() instanceof GrowingPlantBlock
            && headBlock(schematic) == headBlock(world);
        return world.is(schematic.getBlock());
    }

    /** Whether two requirement states are the same request - same family, berries and cut state. */
    public static boolean sameForList(BlockState schematic, BlockState world) {
        if (!sameFamily(schematic, world)) return false;
        if (berries(schematic) != berries(world)) return false;
        // A cut schematic head only conflicts with a world head that is not cut. A world body
        // block never conflicts with it.
        return !cut(schematic) || !(world.getBlock() instanceof GrowingPlantHeadBlock) || cut(world);
    }

    /**
     * Whether a plant cell must wait for its support: the world cell is still replaceable and the
     * placement state could not survive there yet.
     */
    public static boolean awaitingSupport(LevelReader level, BlockPos pos, BlockState schematic, BlockState world) {
        // Only a replaceable cell waits. An occupied cell is handled elsewhere even when the plant
        // could not survive there.
        return is(schematic) && world.canBeReplaced() && !placed(schematic).canSurvive(level, pos);
    }

    /**
     * Unlike satisfies, an unresolved (null) head never counts as the same family.
     */
    public static boolean sameFamily(BlockState schematic, BlockState world) {
        return schematic.getBlock() instanceof GrowingPlantBlock && world.getBlock() instanceof GrowingPlantBlock
            && headBlock(schematic) != null
            && headBlock(schematic) == headBlock(world);
    }

    public static boolean berries(BlockState state) {
        // The property check comes first, so blocks without BERRIES read as false and getValue is
        // never called on them.
        return state.hasProperty(CaveVines.BERRIES) && state.getValue(CaveVines.BERRIES);
    }

    /** Whether the state is a head at its max age (cut). */
    public static boolean cut(BlockState state) {
        // Only head blocks carry an age; body blocks are never cut.
        return state.getBlock() instanceof GrowingPlantHeadBlock head && head.isMaxAge(state);
    }

    /** The placement state: the family's head default state, or the schematic state when there is none. */
    public static BlockState placed(BlockState schematic) {
        Block head = headBlock(schematic);
        // Placing the default head state drops the stored age and berries, so satisfies and
        // sameForList must stay lenient about those.
        return head == null ? schematic : head.defaultBlockState();
    }

    /** The item a plant must be placed as - the head's, if any - or null when it has none. */
    @Nullable
    public static Item item(BlockState schematic) {
        Block head = headBlock(schematic);
        Item item = (head == null ? schematic.getBlock() : head).asItem();
        // Null means there is no item to place at all, so callers must not look for Items.AIR.
        return item == Items.AIR ? null : item;
    }

    /** The family's head block, or null when it cannot be resolved on the running version. */
    @Nullable
    private static Block headBlock(BlockState schematic) {
        if (schematic.getBlock() instanceof GrowingPlantBlock plant) {
            try {
                // A RuntimeException or LinkageError from the accessor yields null, and callers
                // then fall back to the schematic block itself.
                return ((IMixinGrowingPlantBlock) plant).easyplacefixplus$getHeadBlock();
            } catch (RuntimeException | LinkageError ignored) {
            }
        }

        return null;
    }

    private static boolean hangsDown(GrowingPlantBlock plant) {
        return plant instanceof CaveVinesBlock || plant instanceof CaveVinesPlantBlock
            || plant instanceof WeepingVinesBlock || plant instanceof WeepingVinesPlantBlock;
    }
}

package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialCache;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Is a wrong spot one the player can still fix by hand. */
@Environment(EnvType.CLIENT)
public final class SchematicTarget {

    private SchematicTarget() {
    }

    /**
     * {@link #actionable} minus spots whose recent fix is still awaiting confirmation.
     */
    public static boolean needsClick(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // A spot whose fix is within the confirmation window is not offered again until the world
        // state settles or the window ends.
        return mc.level != null && actionable(pos)
            && !AutoPlaceState.isConfirmationPending(pos, mc.level.getBlockState(pos), FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue());
    }

    /**
     * Does this spot have a wrong block the player can still fix by hand? Differences that are
     * tolerated or cannot be changed are excluded, as are states without a build item. Without a
     * client level or schematic world every spot counts as actionable.
     */
    public static boolean actionable(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        WorldSchematic schematic = schematicWorld();

        if (level == null || schematic == null) {
            return true;
        }

        BlockState wanted = schematic.getBlockState(pos);
        BlockState world = level.getBlockState(pos);

        // These are differences the fixer tolerates or waits on; none of them counts as wrong.
        if (wanted.isAir() || wanted == world || Stairs.sameShape(wanted, world)
            || GrowingPlants.satisfies(wanted, world)
            || GrowingPlants.awaitingSupport(level, pos, wanted, world)
            || DoubleChest.awaitingPartner(wanted, world)
            || Rails.onlyShapeDiffers(wanted, world)
            || Connections.onlyConnectionsDiffer(wanted, world)
            || GrassSwap.satisfies(wanted, world)) {
            return false;
        }

        // A block whose placement cannot change is excluded, and a spot without a build item is
        // excluded last.
        return !Controllable.placementCannotChange(wanted, world)
            // With EP_SKIP_WRONG on, a placed block that only differs in placement is skipped.
            && (!FixConfigs.EP_SKIP_WRONG.getBooleanValue() || world.canBeReplaced()
                || !Controllable.placementOnlyDiffers(wanted, world))
            && hasItem(schematic, pos, wanted);
    }

    /** Is {@code pos} inside a placement box at all? */
    public static boolean insideSchematic(BlockPos pos) {
        try {
            for (SchematicPlacementManager.PlacementPart part :
                DataManager.getSchematicPlacementManager().getAllPlacementsTouchingChunk(pos)) {
                if (part.getBox().contains(pos)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
    }

    /**
     * Does the material cache name a build item for this state? Errors from the cache count as
     * yes.
     */
    public static boolean hasItem(WorldSchematic schematic, BlockPos pos, BlockState wanted) {
        try {
            ItemStack stack = MaterialCache.getInstance().getRequiredBuildItemForState(wanted, schematic, pos);
            return stack != null && !stack.isEmpty();
        } catch (RuntimeException | LinkageError exception) {
            // A failing cache lookup leaves the spot actionable rather than hiding it.
            return true;
        }
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError exception) {
            return null;
        }
    }
}

/*
 * Reports for one position whether the world block is the schematic's block but not yet finished.
 * For counted blocks that means fewer than the schematic's count with no placement awaiting server
 * confirmation. For multiface blocks it means a wanted face is missing whose neighbour can hold
 * it. The result is false whenever the module is inactive or the client level or schematic world
 * is missing.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Whether a counted block (pickles, candles…) or a multiface block in the world is the
 * schematic's block but still short of its count or of an attachable face.
 */
@Environment(EnvType.CLIENT)
public final class CountedProgress {

    private CountedProgress() {
    }

    public static boolean stillGrowing(BlockPos pos) {
        if (!EasyPlaceModule.isActive()) {
            return false;
        }
        ClientLevel level = Minecraft.getInstance().level;
        WorldSchematic schematic = schematicWorld();
        if (level == null || schematic == null) {
            return false;
        }
        BlockState wanted = schematic.getBlockState(pos);
        BlockState world = level.getBlockState(pos);
        // Wanted air or a different block in the world is never "still growing".
        if (wanted.isAir() || !world.is(wanted.getBlock())) {
            return false;
        }
        IntegerProperty property = BlockFamilies.countProperty(wanted);
        if (property == null) {
            // Without a count property only multiface blocks can still be growing.
            return BlockFamilies.isMultiface(wanted) && missingFace(level, pos, wanted, world);
        }
        // Example: 3 pickles wanted and 2 in the world goes on; 3 or more in the world returns
        // false.
        if (BlockFamilies.count(world, property) >= BlockFamilies.count(wanted, property)) {
            return false;
        }
        // A placement still awaiting server confirmation is not reported as growing.
        return !AutoPlaceState.isConfirmationPending(pos, world,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue());
    }

    private static boolean missingFace(ClientLevel level, BlockPos pos, BlockState wanted, BlockState world) {
        for (Direction direction : Direction.values()) {
            if (MultifaceBlock.hasFace(wanted, direction)
                    && !MultifaceBlock.hasFace(world, direction)) {
                BlockPos neighbour = pos.relative(direction);
                // Only a missing face whose neighbour lets it attach counts, so a face that cannot
                // be placed never keeps the block "growing".
                if (MultifaceBlock.canAttachTo(level, direction, neighbour,
                        level.getBlockState(neighbour))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static WorldSchematic schematicWorld() {
        try {
            // A failure to reach the schematic world yields null, which makes stillGrowing return
            // false.
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}

package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.CaveVinesPlantBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DragonEggBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RedstoneWireBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Classification of blocks on which a right-click opens a screen, toggles, uses the held item or
 * otherwise acts on the block instead of placing against it.
 */
@Environment(EnvType.CLIENT)
public final class Interactive {
    private Interactive() {
    }

    /** Whether a right-click on this block opens a screen (a menu provider or an ender chest). */
    public static boolean opensScreen(Level level, BlockPos pos, BlockState state) {
        try {
            // Errors from getMenuProvider are caught and read as "no screen". Ender chests are
            // listed separately because they open a screen without providing a menu here.
            return !state.isAir() && (state.getMenuProvider(level, pos) != null || state.getBlock() instanceof EnderChestBlock);
        } catch (RuntimeException | LinkageError ignored) {
        }

        return false;
    }

    /**
     * Whether a right-click on this block would interact with it instead of placing against it:
     * any block with a block entity or a menu provider, plus the blocks listed below.
     */
    public static boolean eatsRightClick(Level level, BlockPos pos, BlockState state) {
        if (state.isAir()) return false;

        // Unlike opensScreen, exceptions from getMenuProvider are not caught here and reach the
        // caller.
        if (state.hasBlockEntity() || state.getMenuProvider(level, pos) != null) return true;

        // The block types below interact on right-click without a block entity or menu provider; a
        // block added here will no longer be placed against.
        return state.getBlock() instanceof ShelfBlock
            || state.getBlock() instanceof RedstoneWireBlock
            || state.getBlock() instanceof LightBlock

            // toggles and redstone
            || state.getBlock() instanceof FenceBlock
            || state.getBlock() instanceof DoorBlock
            || state.getBlock() instanceof TrapDoorBlock
            || state.getBlock() instanceof FenceGateBlock
            || state.getBlock() instanceof LeverBlock
            || state.getBlock() instanceof ButtonBlock
            || state.getBlock() instanceof NoteBlock
            || state.getBlock() instanceof DiodeBlock                              // repeater, comparator
            || state.getBlock() instanceof DaylightDetectorBlock

            // blocks that use or take the held item
            || state.getBlock() instanceof CakeBlock
            || state.getBlock() instanceof CandleCakeBlock
            || state.getBlock() instanceof AbstractCandleBlock                     // candles
            || state.getBlock() instanceof CampfireBlock                           // campfire, soul campfire
            || state.getBlock() instanceof AbstractCauldronBlock                   // cauldrons
            || state.getBlock() instanceof ComposterBlock
            || state.getBlock() instanceof BedBlock
            || state.getBlock() instanceof RespawnAnchorBlock
            || state.getBlock() instanceof FlowerPotBlock
            || state.getBlock() instanceof BellBlock
            || state.getBlock() instanceof BeehiveBlock                            // beehive, bee nest

            // screens and other uses without a block entity
            || state.getBlock() instanceof AnvilBlock
            || state.getBlock() instanceof CraftingTableBlock
            || state.getBlock() instanceof DragonEggBlock

            // right-clicking harvests the berries
            || state.getBlock() instanceof SweetBerryBushBlock
            || state.getBlock() instanceof CaveVinesBlock
            || state.getBlock() instanceof CaveVinesPlantBlock;
    }
}

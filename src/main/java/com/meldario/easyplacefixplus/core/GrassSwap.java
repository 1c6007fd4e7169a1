package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Dirt-for-grass tolerance. */
@Environment(EnvType.CLIENT)
public final class GrassSwap {

    private GrassSwap() {}

    public static boolean enabled() {
        return FixConfigs.EP_DIRT_FOR_GRASS.getBooleanValue();
    }

    /**
     * The schematic wants a grass block and the player has no grass block in the inventory: dirt is used instead.
     */
    public static boolean wants(BlockState schematic) {
        // Only grass blocks are ever substituted.
        if (!enabled() || !schematic.is(Blocks.GRASS_BLOCK))
            return false;
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a player the inventory cannot be checked, so dirt is accepted.
        if (player == null)
            return true;  // no player to check: assume dirt
        Inventory inventory = player.getInventory();
        // Any single grass block in any slot, including armor and offhand slots counted by
        // getContainerSize, disables the substitution.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(Items.GRASS_BLOCK))
                return false;
        }
        return true;
    }

    /**
     * Dirt in the world counts as the wanted grass block.
     */
    public static boolean satisfies(BlockState schematic, BlockState world) {
        // Grass already placed in the world is not affected here; only dirt is additionally
        // accepted.
        return wants(schematic) && world.is(Blocks.DIRT);
    }
}

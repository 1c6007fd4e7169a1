package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Potted plants: placed as a bare flower pot first, then the plant is put in by a use of the
 * plant item on the pot.
 */
@Environment(EnvType.CLIENT)
public final class Potting {
    private Potting() {}

    /** The item of the plant in a potted plant; null for anything else, the empty pot included. */
    @Nullable
    public static Item plant(BlockState state) {
        if (!(state.getBlock() instanceof FlowerPotBlock pot)) return null;
        Block content = pot.getPotted();
        if (content == Blocks.AIR) return null;
        Item item = content.asItem();
        return item == Items.AIR ? null : item;
    }

    /** The world holds an empty flower pot where the schematic wants a potted plant. */
    public static boolean needsPlant(BlockState want, BlockState world) {
        return world.is(Blocks.FLOWER_POT) && plant(want) != null;
    }
}

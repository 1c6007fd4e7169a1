package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.mixin.easyplace.IMixinBlockItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Reaches BlockItem's protected placement-state lookup, to learn which state a block item would
 * place in a given context.
 */
@Environment(EnvType.CLIENT)
public final class BlockItemAccess {
    private BlockItemAccess() {}

    /** The state the held block item would place, null when it refuses or the item is no block item. */
    @Nullable
    public static BlockState placementState(ItemStack stack, BlockPlaceContext context) {
        if (!(stack.getItem() instanceof BlockItem item)) return null;
        return ((IMixinBlockItem) item).easyplacefixplus$getPlacementState(context);
    }
}

/*
 * Exposes BlockItem's placement-state computation, so other code can ask which state a held block
 * item would place in a given placement context without actually placing it.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(BlockItem.class)
public interface IMixinBlockItem {

    /**
     * Calls the target method directly and passes its result through unchanged; it may be null, so
     * callers must check before using it.
     */
    @Invoker("getPlacementState")
    @Nullable BlockState easyplacefixplus$getPlacementState(BlockPlaceContext context);
}

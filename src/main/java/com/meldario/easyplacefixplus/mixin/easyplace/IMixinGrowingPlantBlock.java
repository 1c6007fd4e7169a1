/*
 * Gives read access to a growing plant block's growth direction and its head block, which together
 * tell which way a plant column extends and what block ends it.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(GrowingPlantBlock.class)
public interface IMixinGrowingPlantBlock {

    /**
     * Returns the value the block holds in that field; nothing is computed here.
     */
    @Accessor("growthDirection")
    Direction easyplacefixplus$growthDirection();

    /**
     * Calls the block's own method, so each plant block supplies its own head block.
     */
    @Invoker("getHeadBlock")
    GrowingPlantHeadBlock easyplacefixplus$getHeadBlock();
}

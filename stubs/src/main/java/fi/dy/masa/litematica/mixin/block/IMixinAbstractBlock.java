// Stand-in for the host (Litematica): Litematica's invoker of a block's pick stack, woven into Block through the stand-in's litematica.mixins.json.
package fi.dy.masa.litematica.mixin.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Block.class)
public interface IMixinAbstractBlock {
    /** The stack a pick on the block gives; includeData carries the block entity's data on it. */
    @Invoker("getCloneItemStack")
    ItemStack litematica_getPickStack(LevelReader world, BlockPos pos, BlockState state, boolean includeData);
}

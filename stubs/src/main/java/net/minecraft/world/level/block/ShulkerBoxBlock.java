// Stand-in for the host (Minecraft): a shulker box, opening towards the clicked face.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub has no facing property, while Minecraft's shulker box keeps the direction it opens
 * towards.
 */
public class ShulkerBoxBlock extends Block implements EntityBlock {
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new BaseContainerBlockEntity(pos, state);
    }
}

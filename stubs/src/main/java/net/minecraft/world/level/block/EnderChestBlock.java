// Stand-in for the host (Minecraft): an ender chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EnderChestBlock extends Block implements EntityBlock {
    public EnderChestBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
        requiresTool();
        shape(box(1, 0, 1, 15, 14, 15));
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // This gives a plain block entity, where Minecraft makes an ender chest block entity.
        return new BlockEntity(pos, state);
    }
}

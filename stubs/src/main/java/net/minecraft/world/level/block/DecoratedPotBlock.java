// Stand-in for the host (Minecraft): a decorated pot (its sherds are in the block entity's components).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DecoratedPotBlock extends Block implements EntityBlock {
    public DecoratedPotBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED, BlockStateProperties.CRACKED);
        shape(box(1, 0, 1, 15, 16, 15));
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        return waterlogged(defaultBlockState(), context)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // This gives a plain block entity, where Minecraft makes a decorated pot block entity.
        return new BlockEntity(pos, state);
    }
}

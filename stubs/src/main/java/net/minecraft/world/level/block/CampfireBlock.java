// Stand-in for the host (Minecraft): a campfire (lit when placed).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CampfireBlock extends Block implements EntityBlock {
    public CampfireBlock() {
        super(BlockStateProperties.LIT, BlockStateProperties.SIGNAL_FIRE, BlockStateProperties.WATERLOGGED,
                BlockStateProperties.HORIZONTAL_FACING);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.SIGNAL_FIRE, false)
                .setValue(BlockStateProperties.WATERLOGGED, false));
        shape(box(0, 0, 0, 16, 7, 16));
    }

    /** An unlit campfire that is not under water. */
    public static boolean canLight(final BlockState state) {
        return state.getBlock() instanceof CampfireBlock && !state.getValue(BlockStateProperties.LIT)
                && !state.getValue(BlockStateProperties.WATERLOGGED);
    }

    /** Faces along the look; placed into water it is out. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Signal fire stays false here even over a hay bale, which sets it in Minecraft.
        final BlockState state = waterlogged(defaultBlockState(), context)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
        return state.setValue(BlockStateProperties.LIT, !state.getValue(BlockStateProperties.WATERLOGGED));
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // This gives a plain block entity, unlike Minecraft's campfire block entity that cooks
        // food.
        return new BlockEntity(pos, state);
    }
}

// Stand-in for the host (Minecraft): a fence gate (no collision while open).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends Block {
    public FenceGateBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.POWERED,
                BlockStateProperties.IN_WALL);
        shape(box(0, 0, 6, 16, 16, 10));
    }

    @Override
    public VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return state.getValue(BlockStateProperties.OPEN) ? Shapes.empty() : super.getCollisionShape(state, level, pos);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Minecraft also sets open and powered from redstone, and in-wall beside walls; here only
        // the facing is set.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }
}

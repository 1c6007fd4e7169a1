// Stand-in for the host (Minecraft): a trapdoor, on the top or bottom half of its cell.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.HALF,
                BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        if (state.getValue(BlockStateProperties.OPEN)) {
            return switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
                case NORTH -> box(0, 0, 13, 16, 16, 16);
                case SOUTH -> box(0, 0, 0, 16, 16, 3);
                case WEST -> box(13, 0, 0, 16, 16, 16);
                default -> box(0, 0, 0, 3, 16, 16);
            };
        }
        return state.getValue(BlockStateProperties.HALF) == Half.TOP ? box(0, 13, 0, 16, 16, 16) : box(0, 0, 0, 16, 3, 16);
    }

    /** On a side face it hinges on that face, upper or lower by the click; on a top or bottom face it faces the player. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockState state = waterlogged(defaultBlockState(), context);
        final Direction face = context.getClickedFace();
        // Any click on a side face hinges it here, while Minecraft takes this branch only when the
        // click is not replacing the clicked block.
        if (face.getAxis().isHorizontal()) {
            final boolean upper = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, face)
                    .setValue(BlockStateProperties.HALF, upper ? Half.TOP : Half.BOTTOM);
        }
        // Placement never reads redstone signal in this stub, unlike Minecraft, which places it
        // open and powered beside a signal.
        return state.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite())
                .setValue(BlockStateProperties.HALF, face == Direction.UP ? Half.BOTTOM : Half.TOP);
    }
}

// Stand-in for the host (Minecraft): a bell, standing, hanging or on one or two walls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BellBlock extends Block implements EntityBlock {
    public BellBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BELL_ATTACHMENT, BlockStateProperties.POWERED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.POWERED, false));
        requiresTool();
    }

    /** On a top or bottom face it stands or hangs facing the player; on a side face it hangs from that wall. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final Direction face = context.getClickedFace();
        if (face.getAxis() == Direction.Axis.Y) {
            return defaultBlockState()
                    .setValue(BlockStateProperties.BELL_ATTACHMENT, face == Direction.UP ? BellAttachType.FLOOR : BellAttachType.CEILING)
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        }
        // Always one wall; Minecraft uses DOUBLE_WALL when the opposite side also gives support.
        return defaultBlockState()
                .setValue(BlockStateProperties.BELL_ATTACHMENT, BellAttachType.SINGLE_WALL)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, face.getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new BlockEntity(pos, state);
    }
}

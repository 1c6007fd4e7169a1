// Stand-in for the host (Minecraft): a bed (the placed cell is the foot).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

public class BedBlock extends Block implements EntityBlock {
    public BedBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART, BlockStateProperties.OCCUPIED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.BED_PART, BedPart.FOOT)
                .setValue(BlockStateProperties.OCCUPIED, false));
        shape(box(0, 0, 0, 16, 9, 16));
    }

    /** The head goes one cell along the look; that cell must be free. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos head = context.getClickedPos().relative(context.getHorizontalDirection());
        if (!context.getLevel().getBlockState(head).canBeReplaced(context)) {
            return null;
        }
        // Minecraft also requires the head cell to be inside the world border and places the head
        // block in setPlacedBy; this stub does neither.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection());
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new BlockEntity(pos, state);
    }
}

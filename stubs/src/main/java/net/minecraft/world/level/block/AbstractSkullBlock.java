// Stand-in for the host (Minecraft): a standing head (its owner profile is in the block entity's components).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AbstractSkullBlock extends Block implements EntityBlock {
    public AbstractSkullBlock() {
        super(BlockStateProperties.ROTATION_16, BlockStateProperties.POWERED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.POWERED, false));
        shape(box(4, 0, 4, 12, 8, 12));
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new BlockEntity(pos, state);
    }
}

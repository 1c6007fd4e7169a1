// Stand-in for the host (Minecraft): a standing banner (its patterns are in the block entity's components).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AbstractBannerBlock extends Block implements EntityBlock {
    public AbstractBannerBlock() {
        super(BlockStateProperties.ROTATION_16);
        noCollision();
        shape(box(4, 0, 4, 12, 16, 12));
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new BlockEntity(pos, state);
    }
}

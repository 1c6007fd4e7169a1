// Stand-in for the host (Minecraft): a standing sign (text on both sides in its block entity).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class SignBlock extends Block implements EntityBlock {
    public SignBlock() {
        this(BlockStateProperties.ROTATION_16, BlockStateProperties.WATERLOGGED);
    }

    protected SignBlock(final Property<?>... properties) {
        super(properties);
        noCollision();
        shape(box(4, 0, 4, 12, 16, 12));
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}

// Stand-in for the host (Minecraft): a beehive or bee nest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class BeehiveBlock extends Block implements EntityBlock {
    public BeehiveBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LEVEL_HONEY);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // This gives a plain block entity, where Minecraft's holds the hive's bees.
        return new BlockEntity(pos, state);
    }
}

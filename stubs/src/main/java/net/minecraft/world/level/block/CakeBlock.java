// Stand-in for the host (Minecraft): a cake, eaten slice by slice.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CakeBlock extends Block {
    public CakeBlock() {
        super(BlockStateProperties.BITES);
        shape(box(1, 0, 1, 15, 8, 15));
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // Any non-air block below holds the cake here, while Minecraft needs a solid one.
        return !level.getBlockState(pos.below()).isAir();
    }
}

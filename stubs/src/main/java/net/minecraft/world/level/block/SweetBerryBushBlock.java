// Stand-in for the host (Minecraft): a sweet berry bush (use picks ripe berries).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SweetBerryBushBlock extends Block {
    public SweetBerryBushBlock() {
        super(BlockStateProperties.AGE_3);
        noCollision();
        shape(box(3, 0, 3, 13, 8, 13));
    }

    /** Grows on dirt-like blocks. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return level.getBlockState(pos.below()).is(BlockTags.DIRT);
    }
}

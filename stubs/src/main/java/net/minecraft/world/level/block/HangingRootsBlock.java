// Stand-in for the host (Minecraft): hanging roots, held by the block above.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class HangingRootsBlock extends Block {
    public HangingRootsBlock() {
        super(BlockStateProperties.WATERLOGGED);
        replaceable();
        noCollision();
        shape(box(2, 10, 2, 14, 16, 14));
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return isFaceFull(level, pos.above(), Direction.DOWN);
    }
}

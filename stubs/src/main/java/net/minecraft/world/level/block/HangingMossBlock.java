// Stand-in for the host (Minecraft): hanging moss, held by the block above.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class HangingMossBlock extends Block {
    public HangingMossBlock() {
        super(BlockStateProperties.TIP);
        replaceable();
        noCollision();
        shape(box(1, 0, 1, 15, 16, 15));
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return level.getBlockState(pos.above()).is(this) || isFaceFull(level, pos.above(), Direction.DOWN);
    }
}

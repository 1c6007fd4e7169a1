// Stand-in for the host (Minecraft): a standing head (its owner profile is in the block entity's components).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AbstractSkullBlock extends Block implements EntityBlock {
    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Plain entity here; Minecraft makes a SkullBlockEntity.
        return new BlockEntity(pos, state);
    }
}

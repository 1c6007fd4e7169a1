// Stand-in for the host (Minecraft): the block entity of a container block, whose screen opens on use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.state.BlockState;

public class BaseContainerBlockEntity extends BlockEntity implements MenuProvider {
    public BaseContainerBlockEntity(final BlockPos pos, final BlockState state) {
        super(pos, state);
    }
}

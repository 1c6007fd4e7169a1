// Stand-in for the host (Minecraft): an end portal frame, with or without an eye.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EndPortalFrameBlock extends Block {
    public EndPortalFrameBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.EYE);
        shape(box(0, 0, 0, 16, 13, 16));
    }
}

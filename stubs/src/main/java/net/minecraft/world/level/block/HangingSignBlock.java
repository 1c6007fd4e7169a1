// Stand-in for the host (Minecraft): a sign hanging from the block above.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class HangingSignBlock extends SignBlock {
    public HangingSignBlock() {
        super(BlockStateProperties.ROTATION_16, BlockStateProperties.ATTACHED, BlockStateProperties.WATERLOGGED);
    }
}

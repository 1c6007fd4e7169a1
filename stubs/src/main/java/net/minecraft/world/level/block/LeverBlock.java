// Stand-in for the host (Minecraft): a lever.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public LeverBlock() {
        super(BlockStateProperties.POWERED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.POWERED, false));
    }
}

// Stand-in for the host (Minecraft): a button.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    /**
     * Unlike Minecraft's button, this takes no block set type or press duration.
     */
    public ButtonBlock() {
        super(BlockStateProperties.POWERED);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.POWERED, false));
        noCollision();
    }
}

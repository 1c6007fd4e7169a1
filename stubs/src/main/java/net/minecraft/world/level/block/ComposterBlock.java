// Stand-in for the host (Minecraft): a composter.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class ComposterBlock extends Block {
    public ComposterBlock() {
        super(BlockStateProperties.LEVEL_COMPOSTER);
    }
}

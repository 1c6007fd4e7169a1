// Stand-in for the host (Minecraft): a daylight detector.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DaylightDetectorBlock extends Block {
    public DaylightDetectorBlock() {
        super(BlockStateProperties.POWER, BlockStateProperties.INVERTED);
        shape(box(0, 0, 0, 16, 6, 16));
    }
}

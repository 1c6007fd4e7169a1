// Stand-in for the host (Minecraft): tripwire string.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class TripWireBlock extends Block {
    public TripWireBlock() {
        super(BlockStateProperties.POWERED, BlockStateProperties.ATTACHED, BlockStateProperties.DISARMED,
                BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.WEST, BlockStateProperties.SOUTH);
        noCollision();
        shape(box(0, 1, 0, 16, 2.5, 16));
    }
}

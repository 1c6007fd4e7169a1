// Stand-in for the host (Minecraft): a copper golem statue, posed by use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CopperGolemStatueBlock extends Block {
    public CopperGolemStatueBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.COPPER_GOLEM_POSE, BlockStateProperties.WATERLOGGED);
        shape(box(3, 0, 3, 13, 14, 13));
    }

    /** The statue's pose; a use steps to the next one. */
    public enum Pose {
        STANDING, SITTING, RUNNING, STAR
    }
}

// Stand-in for the host (Minecraft): a fluid as a block (water); its level 0 is a source.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public class LiquidBlock extends Block {
    public LiquidBlock() {
        super(BlockStateProperties.LEVEL);
        replaceable();
        noCollision();
        shape(Shapes.empty());
    }

    @Override
    public FluidState getFluidState(final BlockState state) {
        final int level = state.getValue(BlockStateProperties.LEVEL);
        // Levels 8 to 15 give amount 1, while Minecraft gives them a falling amount of 8.
        return new FluidState(Fluids.WATER, level == 0 ? 8 : Math.max(1, 8 - level));
    }
}

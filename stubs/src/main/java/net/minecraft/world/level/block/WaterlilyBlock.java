// Stand-in for the host (Minecraft): a block floating on a water source (lily pad, frogspawn).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class WaterlilyBlock extends Block {
    public WaterlilyBlock() {
        super();
        shape(box(1, 0, 1, 15, 1.5, 15));
    }

    /** Needs a still water source below and no water in its own cell. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final FluidState below = level.getFluidState(pos.below());
        // Ice below holds it in Minecraft, not here.
        return below.is(FluidTags.WATER) && below.isSource() && level.getFluidState(pos).isEmpty();
    }
}

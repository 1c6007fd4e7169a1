// Stand-in for the host (Litematica): draws the fluid of a schematic cell into the chunk's output.
package fi.dy.masa.litematica.render.schematic;

import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FluidModelRendererSchematic {
    /** The models the fluids are drawn with; the stand-in puts out the cell's state instead of geometry. */
    public FluidModelRendererSchematic(final FluidStateModelSet models) {
    }

    /** Puts out the cell when its state holds a fluid. */
    public void render(final BlockPos pos, final BlockState state, final Vec3 offset, final IBlockOutputSchematic output) {
        if (!state.getFluidState().isEmpty()) {
            output.accept(pos, state, offset);
        }
    }
}

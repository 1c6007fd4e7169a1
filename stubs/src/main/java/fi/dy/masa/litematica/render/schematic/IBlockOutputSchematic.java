// Stand-in for the host (Litematica): where the schematic block and fluid renderers put what they draw.
package fi.dy.masa.litematica.render.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface IBlockOutputSchematic {
    /** Takes the drawn state of a cell, at its offset inside the chunk. */
    void accept(BlockPos pos, BlockState state, Vec3 offset);
}

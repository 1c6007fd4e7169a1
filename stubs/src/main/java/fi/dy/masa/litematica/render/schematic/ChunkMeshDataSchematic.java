// Stand-in for the host (Litematica): the geometry one chunk rebuild collects (one entry per drawn model).
package fi.dy.masa.litematica.render.schematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ChunkMeshDataSchematic {
    private final List<Entry> entries = new ArrayList<>();

    public record Entry(BlockPos pos, BlockState state, Vec3 offset) {
    }

    public void add(final BlockPos pos, final BlockState state, final Vec3 offset) {
        this.entries.add(new Entry(pos.immutable(), state, offset));
    }
}

// Stand-in for the host (Litematica): what a chunk rebuild drew: the schematic cells and the cells marked by the overlay.
package fi.dy.masa.litematica.render.schematic;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class ChunkRenderDataSchematic {
    private final Set<BlockPos> drawnCells = new LinkedHashSet<>();
    private final Set<BlockPos> overlayCells = new LinkedHashSet<>();

    public void addDrawnCell(final BlockPos pos) {
        this.drawnCells.add(pos.immutable());
    }

    /** The cells whose schematic block was drawn, in drawing order. */
    public Set<BlockPos> getDrawnCells() {
        return Collections.unmodifiableSet(this.drawnCells);
    }

    public void addOverlayCell(final BlockPos pos) {
        this.overlayCells.add(pos.immutable());
    }
}

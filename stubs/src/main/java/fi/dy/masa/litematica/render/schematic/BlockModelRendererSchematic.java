// Stand-in for the host (Litematica): draws a schematic block's model into the chunk's output.
package fi.dy.masa.litematica.render.schematic;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BlockModelRendererSchematic {
    /** The cells drawn since the cache was enabled: one rebuild draws each cell once. */
    private static final Set<Long> DRAWN = new HashSet<>();
    private static boolean cacheEnabled;

    public static void enableCache() {
        cacheEnabled = true;
    }

    public static void disableCache() {
        cacheEnabled = false;
        DRAWN.clear();
    }

    /** Puts the state's model into the output; false when the cache says this rebuild drew the cell already. */
    public boolean renderModel(final BlockState state, final BlockPos pos, final Vec3 offset, final IBlockOutputSchematic output) {
        if (cacheEnabled && !DRAWN.add(pos.asLong())) {
            return false;
        }
        output.accept(pos, state, offset);
        return true;
    }
}

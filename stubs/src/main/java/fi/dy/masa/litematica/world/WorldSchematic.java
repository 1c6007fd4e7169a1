// Stand-in for the host (Litematica): the schematic world: a Level holding the placed schematics' states and entities, with their chunk renderers.
package fi.dy.masa.litematica.world;

import fi.dy.masa.litematica.render.schematic.ChunkRenderDispatcherBuffers;
import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class WorldSchematic extends Level {
    /** One renderer per chunk column that was ever scheduled, by chunk x in the high and z in the low half. */
    private final Map<Long, ChunkRendererSchematicVbo> renderers = new HashMap<>();

    /** Marks the chunk column's schematic render for a rebuild, done when it is next drawn. */
    public void scheduleChunkRenders(final int chunkX, final int chunkZ) {
        this.renderers.computeIfAbsent(key(chunkX, chunkZ), key -> new ChunkRendererSchematicVbo(this, chunkX, chunkZ)).setNeedsUpdate();
    }

    /** The chunk column's renderer as drawn now, rebuilt first when scheduled; null when never scheduled. */
    @Nullable
    public ChunkRendererSchematicVbo getChunkRenderer(final int chunkX, final int chunkZ) {
        final ChunkRendererSchematicVbo renderer = this.renderers.get(key(chunkX, chunkZ));
        if (renderer != null && renderer.needsUpdate()) {
            renderer.rebuildChunk(new ChunkRenderDispatcherBuffers());
        }
        return renderer;
    }

    /** A changed cell renders its column again. */
    @Override
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {
        this.scheduleChunkRenders(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private static long key(final int chunkX, final int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}

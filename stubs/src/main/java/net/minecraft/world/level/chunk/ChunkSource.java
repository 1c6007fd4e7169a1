// Stand-in for the host (Minecraft): which chunk columns of a level are loaded.
package net.minecraft.world.level.chunk;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkSource {
    private final Set<Long> loaded = ConcurrentHashMap.newKeySet();

    public boolean hasChunk(final int chunkX, final int chunkZ) {
        return loaded.contains(key(chunkX, chunkZ));
    }

    /** Marks a chunk column as loaded. */
    public void load(final int chunkX, final int chunkZ) {
        loaded.add(key(chunkX, chunkZ));
    }

    private static long key(final int chunkX, final int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}

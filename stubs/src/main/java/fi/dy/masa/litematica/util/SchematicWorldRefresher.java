// Stand-in for the host (Litematica): schedules the schematic world's chunk renders again.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

public class SchematicWorldRefresher {
    public static final SchematicWorldRefresher INSTANCE = new SchematicWorldRefresher();

    /** Every chunk column a placement reaches into is rendered again. */
    public void updateAll() {
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        for (final SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            placement.forEachChunk(world::scheduleChunkRenders);
        }
    }
}

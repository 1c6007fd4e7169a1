// Stand-in for the host (Litematica): schedules the schematic world's chunk renders again.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

public class SchematicWorldRefresher {
    public static final SchematicWorldRefresher INSTANCE = new SchematicWorldRefresher();

    /** Every chunk column a placement's boxes reach into is rendered again. */
    public void updateAll() {
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        for (final SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            for (final Box box : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
                final int maxX = Math.max(box.getPos1().getX(), box.getPos2().getX()) >> 4;
                final int maxZ = Math.max(box.getPos1().getZ(), box.getPos2().getZ()) >> 4;
                for (int x = Math.min(box.getPos1().getX(), box.getPos2().getX()) >> 4; x <= maxX; x++) {
                    for (int z = Math.min(box.getPos1().getZ(), box.getPos2().getZ()) >> 4; z <= maxZ; z++) {
                        world.scheduleChunkRenders(x, z);
                    }
                }
            }
        }
    }
}

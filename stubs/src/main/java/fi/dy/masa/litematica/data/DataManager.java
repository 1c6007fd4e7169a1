// Stand-in for the host (Litematica): the placement manager and the render layer range.
package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.malilib.util.position.LayerRange;

public class DataManager {
    private static final LayerRange RENDER_LAYER_RANGE = new LayerRange();
    private static final SchematicPlacementManager PLACEMENT_MANAGER = new SchematicPlacementManager();

    public static LayerRange getRenderLayerRange() {
        return RENDER_LAYER_RANGE;
    }

    public static SchematicPlacementManager getSchematicPlacementManager() {
        return PLACEMENT_MANAGER;
    }
}

// Stand-in for the host (Litematica): holder of the schematic world.
package fi.dy.masa.litematica.world;

public class SchematicWorldHandler {
    private static WorldSchematic world;

    /** The schematic world, created on first use. */
    public static WorldSchematic getSchematicWorld() {
        // This stub always builds a world on first use; Litematica gives null while no schematic
        // world is loaded.
        if (world == null) {
            world = new WorldSchematic();
        }
        return world;
    }
}

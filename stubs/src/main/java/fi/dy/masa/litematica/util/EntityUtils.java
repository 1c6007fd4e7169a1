// Stand-in for the host (Litematica): entities from saved schematic data.
package fi.dy.masa.litematica.util;

import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityUtils {
    /** Builds the entity the saved data describes, in the given level (not yet added to it). */
    public static Entity createEntityAndPassengersFromData(final Function<Level, Entity> data, final Level level) {
        return data.apply(level);
    }
}

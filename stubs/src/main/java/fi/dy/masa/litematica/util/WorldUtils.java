// Stand-in for the host (Litematica): Litematica's older entry to the easy place handler.
package fi.dy.masa.litematica.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;

public class WorldUtils {
    /** The easy place action of the use key, done by {@link EasyPlaceUtils#handleEasyPlace}. */
    public static InteractionResult doEasyPlaceAction(final Minecraft mc) {
        return EasyPlaceUtils.handleEasyPlace(mc);
    }
}

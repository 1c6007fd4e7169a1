// Stand-in for the host (malilib): messages shown to the player.
package fi.dy.masa.malilib.util;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class InfoUtils {
    /** Translates the key with the args and shows it in the action bar. */
    public static void printActionbarMessage(final String key, final Object... args) {
        Minecraft.getInstance().gui.hud.setOverlayMessage(Component.literal(StringUtils.translate(key, args)), false);
    }
}

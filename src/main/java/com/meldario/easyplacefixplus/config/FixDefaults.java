/*
 * Resets every resettable option and every hotkey to its default, then saves the file so the reset
 * persists.
 */
package com.meldario.easyplacefixplus.config;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigResettable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FixDefaults {
    private FixDefaults() {
    }

    public static void resetEverything() {
        for (final IConfigBase config : FixConfigs.OPTIONS) {
            // Entries in OPTIONS that are not resettable keep their values.
            if (config instanceof IConfigResettable resettable) {
                resettable.resetToDefault();
            }
        }

        for (final var hotkey : FixConfigs.HOTKEYS) {
            hotkey.resetToDefault();
        }

        new FixConfigs().save();
    }
}

package com.meldario.easyplacefixplus.compat;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.malilib.config.IConfigBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Lookup of this mod's EasyPlace options and hotkeys by config name, and
 * saving of its own settings file.
 */
@Environment(EnvType.CLIENT)
public final class EasyPlaceBridge {
    private EasyPlaceBridge() {
    }

    /** The exposed EasyPlace option or hotkey with the given config name, or null. */
    @Nullable
    public static IConfigBase option(final String name) {
        // Options are searched before hotkeys, so on a shared name the option wins. Matching is
        // exact and case-sensitive.
        for (final IConfigBase config : FixConfigs.EP_OPTIONS) {
            if (config.getName().equals(name)) {
                return config;
            }
        }

        for (final IConfigBase config : FixConfigs.EP_HOTKEYS) {
            if (config.getName().equals(name)) {
                return config;
            }
        }

        return null;
    }

    /** Persist this mod's own settings file. */
    public static void saveOwn() {
        new FixConfigs().save();
    }
}

// Stand-in for the host (malilib): the mods that registered a config screen, for the config switcher.
package fi.dy.masa.malilib.registry;

import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigScreenRegistry {
    private final List<ModInfo> mods = new ArrayList<>();

    /** Registers a mod's entry; a later entry with the same mod id replaces the earlier one. */
    public void registerConfigScreenFactory(final ModInfo info) {
        this.mods.removeIf(mod -> mod.modId().equals(info.modId()));
        this.mods.add(info);
    }

    public List<ModInfo> getAllModsWithConfigScreens() {
        return List.copyOf(this.mods);
    }
}

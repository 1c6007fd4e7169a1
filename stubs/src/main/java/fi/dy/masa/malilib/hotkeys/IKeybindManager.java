// Stand-in for the host (malilib): the keybind registry.
package fi.dy.masa.malilib.hotkeys;

import java.util.List;

public interface IKeybindManager {
    void registerKeybindProvider(IKeybindProvider provider);

    void addKeybindToMap(IKeybind keybind);

    void addHotkeysForCategory(String modName, String keyCategory, List<? extends IHotkey> hotkeys);

    List<KeybindCategory> getKeybindCategories();

    /** Rebuilds the active keybinds from the providers (after a binding changed). */
    void updateUsedKeys();
}

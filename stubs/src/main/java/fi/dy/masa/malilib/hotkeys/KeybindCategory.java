// Stand-in for the host (malilib): a named group of a mod's hotkeys.
package fi.dy.masa.malilib.hotkeys;

import java.util.List;

public class KeybindCategory {
    private final String modName;
    private final List<? extends IHotkey> hotkeys;

    public KeybindCategory(final String modName, final List<? extends IHotkey> hotkeys) {
        this.modName = modName;
        this.hotkeys = hotkeys;
    }

    public String getModName() {
        return this.modName;
    }

    public List<? extends IHotkey> getHotkeys() {
        return this.hotkeys;
    }
}

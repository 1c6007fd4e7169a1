// Stand-in for the host (malilib): a mod that offers keybinds to the manager.
package fi.dy.masa.malilib.hotkeys;

public interface IKeybindProvider {
    void addKeysToMap(IKeybindManager manager);

    void addHotkeys(IKeybindManager manager);
}

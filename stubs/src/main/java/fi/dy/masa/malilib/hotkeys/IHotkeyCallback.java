// Stand-in for the host (malilib): receives a keybind's activation.
package fi.dy.masa.malilib.hotkeys;

public interface IHotkeyCallback {
    /** @return true when the key was handled */
    boolean onKeyAction(KeyAction action, IKeybind key);
}

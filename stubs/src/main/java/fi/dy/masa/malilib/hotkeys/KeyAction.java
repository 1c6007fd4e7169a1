// Stand-in for the host (malilib): when a keybind acts.
package fi.dy.masa.malilib.hotkeys;

public enum KeyAction {
    PRESS,
    RELEASE,
    BOTH
}

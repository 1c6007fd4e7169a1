// Stand-in for the host (malilib): a chord of keys that calls its callback.
package fi.dy.masa.malilib.hotkeys;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface IKeybind {
    List<Integer> getKeys();

    void addKey(int keyCode);

    void clearKeys();

    /** The key names joined by " + ". */
    String getKeysDisplayString();

    void setCallback(@Nullable IHotkeyCallback callback);

    KeybindSettings getSettings();

    /**
     * Matches the keybind against the keys held now (in press order) and calls the callback when
     * it becomes active or inactive as its settings ask.
     * @return true when the callback handled it and the event should be consumed
     */
    boolean updateIsPressed(List<Integer> pressedKeys);

    /** The key names joined by ",". */
    String getStringValue();

    String getDefaultStringValue();

    void setValueFromString(String value);

    boolean isModified();

    void resetToDefault();
}

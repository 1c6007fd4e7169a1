// Stand-in for the host (malilib): keybind of one or more keys.
package fi.dy.masa.malilib.hotkeys;

import fi.dy.masa.malilib.util.KeyCodes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public class KeybindMulti implements IKeybind {
    private final String defaultStorageString;
    private final KeybindSettings settings;
    private final List<Integer> keyCodes = new ArrayList<>();
    private boolean pressed;
    @Nullable
    private IHotkeyCallback callback;

    private KeybindMulti(final String defaultStorageString, final KeybindSettings settings) {
        this.defaultStorageString = defaultStorageString;
        this.settings = settings;
    }

    public static KeybindMulti fromStorageString(final String storageString, final KeybindSettings settings) {
        final KeybindMulti keybind = new KeybindMulti(storageString, settings);
        keybind.setValueFromString(storageString);
        return keybind;
    }

    @Override
    public List<Integer> getKeys() {
        return this.keyCodes;
    }

    @Override
    public void addKey(final int keyCode) {
        if (keyCode != KeyCodes.KEY_NONE && !this.keyCodes.contains(keyCode)) {
            this.keyCodes.add(keyCode);
        }
    }

    @Override
    public void clearKeys() {
        this.keyCodes.clear();
        this.pressed = false;
    }

    @Override
    public String getKeysDisplayString() {
        return this.join(" + ");
    }

    @Override
    public void setCallback(@Nullable final IHotkeyCallback callback) {
        this.callback = callback;
    }

    @Override
    public KeybindSettings getSettings() {
        return this.settings;
    }

    @Override
    public boolean updateIsPressed(final List<Integer> pressedKeys) {
        // The held keys come in as an argument here, whereas malilib's keybind reads them from its
        // own static list of pressed keys, which its key event hooks keep up to date.
        final boolean wasPressed = this.pressed;
        this.pressed = this.matches(pressedKeys) && this.contextAllows();

        if (this.pressed == wasPressed) {
            return false;
        }

        final KeyAction action = this.pressed ? KeyAction.PRESS : KeyAction.RELEASE;
        final KeyAction activateOn = this.settings.getActivateOn();

        if (this.callback != null && (activateOn == KeyAction.BOTH || activateOn == action)) {
            return this.callback.onKeyAction(action, this) && this.settings.shouldCancel();
        }

        return false;
    }

    private boolean matches(final List<Integer> pressedKeys) {
        if (this.keyCodes.isEmpty() || !pressedKeys.containsAll(this.keyCodes)) {
            return false;
        }

        if (!this.settings.getAllowExtraKeys() && pressedKeys.size() != this.keyCodes.size()) {
            return false;
        }

        if (this.settings.isOrderSensitive()) {
            int last = -1;

            for (final int key : this.keyCodes) {
                final int index = pressedKeys.indexOf(key);

                if (index < last) {
                    return false;
                }

                last = index;
            }
        }

        return true;
    }

    private boolean contextAllows() {
        final boolean guiOpen = Minecraft.getInstance().gui.getScreen() != null;

        return switch (this.settings.getContext()) {
            case INGAME -> !guiOpen;
            case GUI -> guiOpen;
            case ANY -> true;
        };
    }

    @Override
    public String getStringValue() {
        return this.join(",");
    }

    @Override
    public String getDefaultStringValue() {
        return this.defaultStorageString;
    }

    @Override
    public void setValueFromString(final String value) {
        this.clearKeys();

        for (final String name : value.split(",")) {
            if (!name.isBlank()) {
                this.addKey(KeyCodes.getKeyCodeFromName(name));
            }
        }
    }

    @Override
    public boolean isModified() {
        return !this.getStringValue().equals(this.normalizedDefault());
    }

    @Override
    public void resetToDefault() {
        this.setValueFromString(this.defaultStorageString);
    }

    private String normalizedDefault() {
        final KeybindMulti plain = new KeybindMulti(this.defaultStorageString, this.settings);
        plain.setValueFromString(this.defaultStorageString);
        return plain.getStringValue();
    }

    private String join(final String separator) {
        final StringBuilder sb = new StringBuilder();

        for (final int key : this.keyCodes) {
            if (sb.length() > 0) {
                sb.append(separator);
            }

            sb.append(KeyCodes.getNameForKey(key));
        }

        return sb.toString();
    }
}

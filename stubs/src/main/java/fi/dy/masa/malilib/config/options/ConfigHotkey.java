// Stand-in for the host (malilib): an option holding a keybind, stored as its key names ("LEFT_CONTROL,K").
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import fi.dy.masa.malilib.hotkeys.IHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeybindMulti;
import fi.dy.masa.malilib.hotkeys.KeybindSettings;

public class ConfigHotkey extends ConfigBase<ConfigHotkey> implements IHotkey {
    private final IKeybind keybind;

    public ConfigHotkey(final String name, final String defaultStorageString, final KeybindSettings settings) {
        super(name);
        this.keybind = KeybindMulti.fromStorageString(defaultStorageString, settings);
    }

    @Override
    public IKeybind getKeybind() {
        return this.keybind;
    }

    public String getDefaultStringValue() {
        return this.keybind.getDefaultStringValue();
    }

    @Override
    public boolean isModified() {
        return this.keybind.isModified();
    }

    @Override
    public void resetToDefault() {
        this.keybind.resetToDefault();
    }

    @Override
    public void setValueFromJsonElement(final JsonElement element) {
        if (element.isJsonPrimitive()) {
            this.keybind.setValueFromString(element.getAsString());
        }
    }

    @Override
    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(this.keybind.getStringValue());
    }
}

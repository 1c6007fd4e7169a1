// Stand-in for the host (malilib): boolean option.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import fi.dy.masa.malilib.config.IConfigBoolean;

public class ConfigBoolean extends ConfigBase<ConfigBoolean> implements IConfigBoolean {
    private final boolean defaultValue;
    private boolean value;

    public ConfigBoolean(final String name, final boolean defaultValue) {
        super(name);
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    @Override
    public boolean getBooleanValue() {
        return this.value;
    }

    @Override
    public boolean getDefaultBooleanValue() {
        return this.defaultValue;
    }

    @Override
    public void setBooleanValue(final boolean value) {
        final boolean old = this.value;
        this.value = value;

        if (old != value) {
            this.onValueChanged();
        }
    }

    @Override
    public boolean isModified() {
        return this.value != this.defaultValue;
    }

    @Override
    public void resetToDefault() {
        this.setBooleanValue(this.defaultValue);
    }

    @Override
    public void setValueFromJsonElement(final JsonElement element) {
        if (element.isJsonPrimitive()) {
            // Goes through the setter, so a loaded value that differs fires the change callback;
            // malilib assigns the field directly on load.
            this.setBooleanValue(element.getAsBoolean());
        }
    }

    @Override
    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(this.value);
    }
}

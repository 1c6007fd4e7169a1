// Stand-in for the host (malilib): integer option clamped to its range.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import fi.dy.masa.malilib.config.IConfigInteger;

public class ConfigInteger extends ConfigBase<ConfigInteger> implements IConfigInteger {
    private final int defaultValue;
    private final int minValue;
    private final int maxValue;
    private int value;

    public ConfigInteger(final String name, final int defaultValue, final int minValue, final int maxValue) {
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = this.clamp(defaultValue);
        this.value = this.defaultValue;
    }

    @Override
    public int getIntegerValue() {
        return this.value;
    }

    @Override
    public int getDefaultIntegerValue() {
        return this.defaultValue;
    }

    @Override
    public void setIntegerValue(final int value) {
        final int old = this.value;
        this.value = this.clamp(value);

        if (old != this.value) {
            this.onValueChanged();
        }
    }

    @Override
    public int getMinIntegerValue() {
        return this.minValue;
    }

    @Override
    public int getMaxIntegerValue() {
        return this.maxValue;
    }

    @Override
    public boolean isModified() {
        return this.value != this.defaultValue;
    }

    @Override
    public void resetToDefault() {
        this.setIntegerValue(this.defaultValue);
    }

    @Override
    public void setValueFromJsonElement(final JsonElement element) {
        if (element.isJsonPrimitive()) {
            try {
                // Goes through the setter, so a loaded value that differs fires the change
                // callback; malilib assigns the clamped value directly on load and catches and
                // logs any exception.
                this.setIntegerValue(element.getAsInt());
            } catch (final NumberFormatException ignored) {
                // not a number: the value stays
            }
        }
    }

    @Override
    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(this.value);
    }

    private int clamp(final int value) {
        return Math.max(this.minValue, Math.min(this.maxValue, value));
    }
}

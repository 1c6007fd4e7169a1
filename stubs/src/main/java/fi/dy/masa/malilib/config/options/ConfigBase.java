// Stand-in for the host (malilib): name and change callback shared by the options.
package fi.dy.masa.malilib.config.options;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigResettable;
import fi.dy.masa.malilib.config.IValueChangeCallback;
import fi.dy.masa.malilib.util.StringUtils;

import org.jetbrains.annotations.Nullable;

public abstract class ConfigBase<T extends IConfigBase> implements IConfigBase, IConfigResettable {
    private final String name;
    @Nullable
    private IValueChangeCallback<T> callback;

    protected ConfigBase(final String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getTranslatedName() {
        return StringUtils.translate(this.name);
    }

    public void setValueChangeCallback(final IValueChangeCallback<T> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    protected void onValueChanged() {
        if (this.callback != null) {
            this.callback.onValueChanged((T) this);
        }
    }
}

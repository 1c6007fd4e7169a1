// Stand-in for the host (malilib): called after an option's value changed.
package fi.dy.masa.malilib.config;

@FunctionalInterface
public interface IValueChangeCallback<T> {
    void onValueChanged(T config);
}

// Stand-in for the host (malilib): an option that knows its default.
package fi.dy.masa.malilib.config;

public interface IConfigResettable {
    boolean isModified();

    void resetToDefault();
}

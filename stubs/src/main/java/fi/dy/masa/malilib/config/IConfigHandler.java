// Stand-in for the host (malilib): a mod's config loader and saver.
package fi.dy.masa.malilib.config;

public interface IConfigHandler {
    void load();

    void save();
}

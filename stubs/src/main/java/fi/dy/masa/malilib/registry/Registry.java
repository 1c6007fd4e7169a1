// Stand-in for the host (malilib): malilib's registries.
package fi.dy.masa.malilib.registry;

public class Registry {
    public static final ConfigScreenRegistry CONFIG_SCREEN = new ConfigScreenRegistry();
}

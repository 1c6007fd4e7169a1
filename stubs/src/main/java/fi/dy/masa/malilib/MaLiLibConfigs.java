// Stand-in for the host (malilib): malilib's own options.
package fi.dy.masa.malilib;

import fi.dy.masa.malilib.config.options.ConfigBoolean;

public class MaLiLibConfigs {
    public static class Generic {
        public static final ConfigBoolean ENABLE_CONFIG_SWITCHER = new ConfigBoolean("enableConfigSwitcher", true);
    }
}

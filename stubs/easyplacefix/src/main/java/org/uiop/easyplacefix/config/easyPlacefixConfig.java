// Stand-in for the foreign mod (easyplacefix): its config holder, with just the toggle ForeignSuppressor reads.
package org.uiop.easyplacefix.config;

import fi.dy.masa.malilib.config.options.ConfigBoolean;

public class easyPlacefixConfig {
    public static final ConfigBoolean ENABLE_FIX = new ConfigBoolean("enableFix", true);
}

// Stand-in for the host (malilib): registry of the mods' config handlers.
package fi.dy.masa.malilib.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, IConfigHandler> handlers = new LinkedHashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Registers and loads the handler. */
    public void registerConfigHandler(final String modId, final IConfigHandler handler) {
        this.handlers.put(modId, handler);
        handler.load();
    }

    /** Saves every registered handler; the client calls this when it stops. */
    public void saveAllConfigs() {
        for (final IConfigHandler handler : this.handlers.values()) {
            handler.save();
        }
    }
}

// Stand-in for the host (Minecraft): the translation table, read from `assets/<modid>/lang/en_us.json`
// of every mod on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public class Language {
    private static Language instance;

    private final Map<String, String> translations;

    private Language(final Map<String, String> translations) {
        this.translations = translations;
    }

    /**
     * Built lazily from the class path on first call here, unlike Minecraft, where the game sets
     * the instance through inject and its default reads only its own English file.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    /** The translation of the key, or the key itself when no mod translates it. */
    public String getOrDefault(final String key) {
        return this.translations.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        final Map<String, String> translations = new HashMap<>();
        final ClassLoader loader = Language.class.getClassLoader();
        for (final String modId : FabricLoader.getInstance().getModIds()) {
            try {
                for (final URL url : Collections.list(loader.getResources("assets/" + modId + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (final Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return translations;
    }
}

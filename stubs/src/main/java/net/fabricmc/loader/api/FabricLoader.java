// Stand-in for the host (Fabric Loader): reads every fabric.mod.json on the class path for the mod ids,
// entrypoints and mixin configs; the config folder comes from the system property `loader.configDir`
// (default: config under the working directory, the run folder).
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public final class FabricLoader {
    private static FabricLoader instance;

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            final Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            for (final URL url : Collections.list(files)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    this.mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Path getConfigDir() {
        final Path dir = Path.of(System.getProperty("loader.configDir", "config")).toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(final String id) {
        return this.mods.stream().anyMatch(mod -> id.equals(mod.get("id").getAsString())
                || mod.has("provides") && mod.getAsJsonArray("provides").contains(new JsonPrimitive(id)));
    }

    /** The ids of the mods on the class path. */
    public List<String> getModIds() {
        return this.mods.stream().map(mod -> mod.get("id").getAsString()).toList();
    }

    /** The mixin config names every mod on the class path declares. */
    public List<String> getMixinConfigs() {
        final List<String> configs = new ArrayList<>();
        for (final JsonObject mod : this.mods) {
            if (mod.has("mixins")) {
                for (final JsonElement entry : mod.getAsJsonArray("mixins")) {
                    configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        }
        return configs;
    }

    /** Creates the entrypoint classes the mods list under the key, in class path order. */
    public <T> List<T> getEntrypoints(final String key, final Class<T> type) {
        final List<T> entrypoints = new ArrayList<>();
        for (final JsonObject mod : this.mods) {
            final JsonObject all = mod.getAsJsonObject("entrypoints");
            final JsonArray names = all == null ? null : all.getAsJsonArray(key);
            if (names == null) {
                continue;
            }
            for (final JsonElement name : names) {
                // Each entry is taken as a plain class name and built with its no-argument
                // constructor, whereas Fabric's default adapter also accepts member references
                // such as Class::field.
                final String className = name.isJsonObject() ? name.getAsJsonObject().get("value").getAsString() : name.getAsString();
                try {
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (final ReflectiveOperationException e) {
                    throw new IllegalStateException("Entrypoint " + className + " of " + mod.get("id").getAsString() + " could not be created", e);
                }
            }
        }
        return entrypoints;
    }
}

// Stand-in for the host (malilib): JSON file reading and writing with Gson.
package fi.dy.masa.malilib.util.data.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class JsonUtils {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** The file's JSON, or null when it cannot be read or parsed. */
    @Nullable
    public static JsonElement parseJsonFile(final Path file) {
        if (!Files.isRegularFile(file) || !Files.isReadable(file)) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (final IOException | JsonParseException e) {
            return null;
        }
    }

    /** Writes the object to the file; false on failure. */
    public static boolean writeJsonToFile(final JsonObject root, final Path file) {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    public static int getIntegerOrDefault(final JsonObject obj, final String name, final int defaultValue) {
        final JsonElement element = obj.get(name);

        if (element != null && element.isJsonPrimitive()) {
            try {
                return element.getAsInt();
            } catch (final NumberFormatException ignored) {
                // not a number: the default
            }
        }

        return defaultValue;
    }
}

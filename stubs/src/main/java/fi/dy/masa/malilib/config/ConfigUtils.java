// Stand-in for the host (malilib): reads and writes lists of options under a category of a JSON object.
package fi.dy.masa.malilib.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class ConfigUtils {
    public static void readConfigBase(final JsonObject root, final String category, final List<? extends IConfigBase> options) {
        final JsonElement element = root.get(category);

        if (element == null || !element.isJsonObject()) {
            return;
        }

        final JsonObject obj = element.getAsJsonObject();

        for (final IConfigBase option : options) {
            final JsonElement value = obj.get(option.getName());

            if (value != null) {
                option.setValueFromJsonElement(value);
            }
        }
    }

    public static void writeConfigBase(final JsonObject root, final String category, final List<? extends IConfigBase> options) {
        final JsonObject obj = new JsonObject();

        for (final IConfigBase option : options) {
            obj.add(option.getName(), option.getAsJsonElement());
        }

        // Replaces any existing category object; malilib adds the options into that object and
        // keeps its other entries.
        root.add(category, obj);
    }
}

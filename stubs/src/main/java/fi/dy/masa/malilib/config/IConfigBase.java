// Stand-in for the host (malilib): base of every config option.
package fi.dy.masa.malilib.config;

import com.google.gson.JsonElement;

public interface IConfigBase {
    String getName();

    String getTranslatedName();

    /** Reads the value from its JSON form; a malformed element leaves the value as it is. */
    void setValueFromJsonElement(JsonElement element);

    JsonElement getAsJsonElement();
}

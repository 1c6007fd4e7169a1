// Stand-in for the host (malilib): translation through the game's language table.
package fi.dy.masa.malilib.util;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public class StringUtils {
    /** The translation of key formatted with args; the key itself when there is no entry. */
    public static String translate(final String key, final Object... args) {
        final String value = Language.getInstance().getOrDefault(key);

        if (args.length == 0) {
            return value;
        }

        try {
            return String.format(value, args);
        } catch (final IllegalFormatException e) {
            return "Format Error:" + value;
        }
    }

    /** The translation of key, or fallback when there is no entry. */
    @Nullable
    public static String getTranslatedOrFallback(final String key, @Nullable final String fallback) {
        final String value = Language.getInstance().getOrDefault(key);
        return value.equals(key) ? fallback : value;
    }
}

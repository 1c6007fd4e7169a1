package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.util.StringUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.locale.Language;

/**
 * Translation helpers for the shared {@code aellui.*} keys, resolved through
 * MaLiLib with a fallback to the game's language table.
 */
@Environment(EnvType.CLIENT)
public final class Strings
{
    /** The shared translation-key namespace. */
    public static final String PREFIX = "aellui.";

    /** MaLiLib's prefix for a translation that failed to format, stripped by {@link #plain}. */
    private static final String FORMAT_ERROR = "Format Error:";

    private Strings() {}

    /**
     * Resolves a full key without the {@value #PREFIX} prefix and without
     * formatting. A format-error prefix is stripped, and a key MaLiLib leaves
     * untranslated is looked up in the game's language table.
     */
    public static String plain(final String key)
    {
        final String value = StringUtils.translate(key);
        // The marker is cut off and the rest returned as is, without any lookup in the game's
        // language table.
        if (value.startsWith(FORMAT_ERROR)) {
            return value.substring(FORMAT_ERROR.length());
        }
        // MaLiLib gives the key back when it has no entry, which is the sign to try the game's
        // table.
        if (key.equals(value)) {
            return Language.getInstance().getOrDefault(key);
        }
        return value;
    }

    /** Resolves {@code aellui.<key>} through {@link #plain}. */
    public static String t(final String key)
    {
        return plain(PREFIX + key);
    }

    /** Formatted {@link #t} — the {@code %s}-style arguments MaLiLib's translate takes. */
    public static String t(final String key, final Object... args)
    {
        // Unlike the one-argument t, this skips plain: no format-error stripping and no game-table
        // fallback.
        return StringUtils.translate(PREFIX + key, args);
    }

    /**
     * Resolves a full key with no prefix and no formatting, or falls back to
     * {@code fallback} when the key is missing.
     */
    public static String raw(final String key, final String fallback)
    {
        final String value = plain(key);
        // A key missing from both tables comes back unchanged from plain, which selects the
        // fallback.
        return key.equals(value) ? fallback : value;
    }

    public static String onOff(final boolean value)
    {
        return value ? t("on") : t("off");
    }

    public static String notSet()
    {
        return t("key.unset");
    }
}

/*
 * Wraps malilib config options and hotkeys in the small value-model interfaces below, so widgets
 * can read, write and reset a setting without knowing its config type. Each factory returns an
 * anonymous adapter that keeps only the captured config (plus the label keys or step it was given)
 * and forwards every get, set and reset to it, so the config stays the single source of truth.
 * Hotkey text runs through pretty, which rewrites malilib's key display strings into short names.
 */
package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.config.IConfigDouble;
import fi.dy.masa.malilib.config.IConfigInteger;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Binds config options and keybinds to the UI value models, so call sites stop
 * restating the bind.
 */
@Environment(EnvType.CLIENT)
public final class Values
{
    /**
     * Static factories only; never instantiated.
     */
    private Values()
    {
    }

    // Value models the widgets read and write.

    public interface Resettable
    {
        /**
         * Shared by every model, so a reset control can work with any of them without knowing the
         * value type.
         */
        boolean isDefault();

        void reset();
    }

    public interface Bool extends Resettable
    {
        boolean get();

        void set(boolean value);

        boolean defaultValue();
    }

    public interface Int extends Resettable
    {
        int get();

        void set(int value);

        int min();

        int max();

        int defaultValue();
    }

    public interface Dbl extends Resettable
    {
        double get();

        void set(double value);

        double min();

        double max();

        double step();

        double defaultValue();
    }

    public interface Key extends Resettable
    {
        String display();

        java.util.List<Integer> keys();

        void clearKeys();

        void addKey(int keyCode);

        /** The default binding in the same form {@link #display} renders. */
        String defaultDisplay();
    }

    /**
     * Indices run from 0 to count() - 1; label(i) gives the text shown for index i.
     */
    public interface Choice extends Resettable
    {
        int get();

        void set(int index);

        int count();

        String label(int index);

        int defaultIndex();
    }

    // Choice configs are integer configs indexing a fixed label list; the index is
    // clamped to the list.
    public static Choice choice(IConfigInteger config, String... labelKeys)
    {
        return new Choice()
        {
            @Override
            public int get()
            {
                // Clamps the stored value into the label range, so a stored 5 with three labels
                // reads as 2 and never indexes past the list.
                return Ui.clamp(config.getIntegerValue(), 0, labelKeys.length - 1);
            }

            @Override
            public void set(int index)
            {
                // Writes are clamped the same way, so the config only receives indices that have a
                // label.
                config.setIntegerValue(Ui.clamp(index, 0, labelKeys.length - 1));
            }

            @Override
            public int count()
            {
                return labelKeys.length;
            }

            @Override
            public String label(int index)
            {
                // Labels are keys, resolved to plain text here.
                return Strings.plain(labelKeys[Ui.clamp(index, 0, labelKeys.length - 1)]);
            }

            @Override
            public int defaultIndex()
            {
                return config.getDefaultIntegerValue();
            }

            @Override
            public boolean isDefault()
            {
                // Compares the clamped current index with the config's default index.
                return get() == defaultIndex();
            }

            @Override
            public void reset()
            {
                set(defaultIndex());
            }
        };
    }

    /**
     * Bool adapter: a plain pass-through to the boolean config.
     */
    public static Bool of(ConfigBoolean config)
    {
        return new Bool()
        {
            @Override
            public boolean get()
            {
                return config.getBooleanValue();
            }

            @Override
            public void set(boolean value)
            {
                config.setBooleanValue(value);
            }

            @Override
            public boolean defaultValue()
            {
                return config.getDefaultBooleanValue();
            }

            @Override
            public boolean isDefault()
            {
                // Relies on the config's own modified flag rather than comparing the value with
                // the default.
                return !config.isModified();
            }

            @Override
            public void reset()
            {
                config.resetToDefault();
            }
        };
    }

    /**
     * Int adapter; the bounds a slider or field uses come straight from the config's min and max.
     */
    public static Int of(IConfigInteger config)
    {
        return new Int()
        {
            @Override
            public int get()
            {
                return config.getIntegerValue();
            }

            @Override
            public void set(int value)
            {
                config.setIntegerValue(value);
            }

            @Override
            public int min()
            {
                return config.getMinIntegerValue();
            }

            @Override
            public int max()
            {
                return config.getMaxIntegerValue();
            }

            @Override
            public int defaultValue()
            {
                return config.getDefaultIntegerValue();
            }

            @Override
            public boolean isDefault()
            {
                // Unlike Bool, the default check compares values directly instead of asking the
                // config.
                return get() == defaultValue();
            }

            @Override
            public void reset()
            {
                set(defaultValue());
            }
        };
    }

    /** {@code step} is the one thing the config does not report -- the call site owns it. */
    public static Dbl of(IConfigDouble config, double step)
    {
        // Dbl adapter; only the step is supplied by the caller, everything else comes from the
        // config.
        return new Dbl()
        {
            @Override
            public double get()
            {
                return config.getDoubleValue();
            }

            @Override
            public void set(double value)
            {
                config.setDoubleValue(value);
            }

            @Override
            public double min()
            {
                return config.getMinDoubleValue();
            }

            @Override
            public double max()
            {
                return config.getMaxDoubleValue();
            }

            @Override
            public double step()
            {
                return step;
            }

            @Override
            public double defaultValue()
            {
                return config.getDefaultDoubleValue();
            }

            @Override
            public boolean isDefault()
            {
                // Treats values within half a step as default, so floating-point drift does not
                // show as a change: with step 0.1 and default 1.0, a value of 1.04 counts as
                // default but 1.06 does not.
                return Math.abs(get() - defaultValue()) < step / 2;
            }

            @Override
            public void reset()
            {
                set(defaultValue());
            }
        };
    }

    /**
     * Key adapter over the hotkey's keybind; keys are edited by clearing and then adding codes one
     * at a time.
     */
    public static Key of(ConfigHotkey config)
    {
        return new Key()
        {
            @Override
            public String display()
            {
                // Passes malilib's display string through pretty so the cell shows short modifier
                // names.
                return pretty(config.getKeybind().getKeysDisplayString());
            }

            @Override
            public java.util.List<Integer> keys()
            {
                return config.getKeybind().getKeys();
            }

            @Override
            public void clearKeys()
            {
                config.getKeybind().clearKeys();
            }

            @Override
            public void addKey(int keyCode)
            {
                config.getKeybind().addKey(keyCode);
            }

            @Override
            public boolean isDefault()
            {
                return !config.isModified();
            }

            @Override
            public void reset()
            {
                config.resetToDefault();
            }

            @Override
            public String defaultDisplay()
            {
                // Formats the default with the same pretty pass, so it reads in the same form as
                // display().
                return pretty(config.getDefaultStringValue());
            }
        };
    }

    /**
     * The hotkey's raw keybind handle.
     */
    public static IKeybind keybind(ConfigHotkey config)
    {
        return config.getKeybind();
    }

    /** Malilib labels modifiers "Left Control" etc; the cells render short names. */
    public static String pretty(String raw)
    {
        // Null and empty input both yield an empty string.
        if (raw == null || raw.isEmpty())
        {
            return "";
        }

        // Turns " + " into commas so both separators split alike: "Left Control + A" becomes
        // ["Left Control", "A"] and is rebuilt as "Ctrl + A".
        String[] parts = raw.replace(" + ", ",").split(",");
        StringBuilder out = new StringBuilder();

        for (String part : parts)
        {
            String name = part.trim();

            // Skips blank pieces, such as those left by doubled commas or surrounding spaces.
            if (name.isEmpty())
            {
                continue;
            }

            // Adds the separator only between names, never before the first one.
            if (out.length() > 0)
            {
                out.append(" + ");
            }

            out.append(shortName(name));
        }

        return out.toString();
    }

    private static String shortName(String name)
    {
        // Normalises case and spaces before matching, so "Left Control", "LEFT_CONTROL" and
        // "LControl" all become "Ctrl".
        return switch (name.toUpperCase(java.util.Locale.ROOT).replace(' ', '_'))
        {
            case "LEFT_CONTROL", "RIGHT_CONTROL", "LCONTROL", "RCONTROL" -> "Ctrl";
            case "LEFT_SHIFT", "RIGHT_SHIFT", "LSHIFT", "RSHIFT" -> "Shift";
            case "LEFT_ALT", "RIGHT_ALT", "LALT", "RALT" -> "Alt";
            case "PAGE_UP" -> "Page Up";
            case "PAGE_DOWN" -> "Page Down";
            // Unmatched names come back exactly as given, not in the upper-cased form used for
            // matching.
            default -> name;
        };
    }
}

package com.meldario.easyplacefixplus.config;

import com.meldario.easyplacefixplus.shaded.ui.Conflicts;
import com.meldario.easyplacefixplus.shaded.ui.Model;
import com.meldario.easyplacefixplus.shaded.ui.Nav;
import com.meldario.easyplacefixplus.shaded.ui.SettingsScreen;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.malilib.config.IConfigResettable;
import fi.dy.masa.malilib.event.InputEventHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.ClientDriver;

/** Where things sit on the settings screen in the client's 427x240 window (Aell style), and its state. */
final class SettingsScreens {
    /** x inside a row's control (toggle, choice, keybind, slider start), of the number field, of the reset glyph. */
    static final int CTRL = 226;
    /**
     * The slider track runs from TRACK_X to TRACK_END, 70 px wide. Clicks between the two set a
     * value along it.
     */
    static final int TRACK_X = 222;
    static final int TRACK_END = 292;
    static final int FIELD = 310;
    static final int RESET = 344;
    /** Footer buttons: Back/Close, Reset tab, Reset all and, while confirming, Yes and No. */
    static final int FOOTER_Y = 227;
    static final int BACK = 14;
    static final int RESET_TAB = 200;
    static final int RESET_ALL = 300;
    static final int YES = 316;
    static final int NO = 338;
    /** The search field and the two tabs. */
    static final int SEARCH = 300;
    static final int HEADER_Y = 12;
    static final int TAB_Y = 36;
    static final int HOTKEYS_TAB = 100;
    /** Content y of rows: Easy Place tab, and Hotkeys tab (no conflicts). */
    static final int UI_STYLE = 18;
    static final int FIX = 68;
    static final int TOGGLE_FIX = 18;
    static final int DIG_GUARD_KEY = 62;

    private SettingsScreens() {
    }

    /** Screen y of the middle of the control line of the row at the content y (the banner shows while Litematica's easy place is off). */
    static int row(final int contentY) {
        // Screen y for content y, plus 14 when the banner shows. For example, FIX (68) with easy
        // place on gives 46 + 0 + 68 + 10 = 124, and 138 with it off.
        return 46 + (Configs.Generic.EASY_PLACE_MODE.getBooleanValue() ? 0 : 14) + contentY + 10;
    }

    static GuiFixConfigs open() {
        final GuiFixConfigs screen = GuiFixConfigs.create(null, null);
        ClientDriver.openScreen(screen);
        return screen;
    }

    static void click(final int x, final int y) {
        ClientDriver.click(x, y, 1);
    }

    static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("easyplacefixplus.json");
    }

    /** Closes any screen, puts every option, the window and the screen's remembered tab back, and drops the file. */
    @SuppressWarnings("unchecked")
    static void reset() {
        ClientDriver.client();
        ClientDriver.openScreen(null);
        ClientDriver.resize(427, 240);
        FixConfigs.OPTIONS.forEach(option -> ((IConfigResettable) option).resetToDefault());
        FixConfigs.HOTKEYS.forEach(hotkey -> hotkey.resetToDefault());
        // Resetting hotkeys changes their bound keys, so the keybind manager's set of used keys is
        // rebuilt to match the defaults.
        InputEventHandler.getKeybindManager().updateUsedKeys();
        Nav.clear();
        ((Map<String, Integer>) get(null, SettingsScreen.class, "TAB_MEMORY")).clear();
        ((Map<String, Integer>) get(null, SettingsScreen.class, "SCROLL_MEMORY")).clear();
        try {
            // A missing file is not an error, so reset works before anything was saved.
            Files.deleteIfExists(file());
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The option keys the screen lists now, in order. */
    static List<String> shown(final SettingsScreen screen) {
        final List<String> keys = new ArrayList<>();
        // Each row's option is read through the row's own class. Rows with no option are skipped,
        // so only option keys are listed, in row order.
        for (final Object row : (List<?>) get(screen, SettingsScreen.class, "rows")) {
            final Model.Option option = (Model.Option) get(row, row.getClass(), "option");
            if (option != null) keys.add(option.key);
        }
        return keys;
    }

    static Conflicts conflicts(final SettingsScreen screen) {
        return (Conflicts) get(screen, SettingsScreen.class, "conflicts");
    }

    /** The layout the rows were built for: AELL, GRID or ROWS. */
    static String layout(final SettingsScreen screen) {
        // Gives "null" if the field is still unset.
        return String.valueOf(get(screen, SettingsScreen.class, "builtLayout"));
    }

    /**
     * A null target reads a static field. Only fields declared on the owner itself are found, and
     * any reflective failure becomes an IllegalStateException so the test fails at once.
     */
    private static Object get(final Object target, final Class<?> owner, final String name) {
        try {
            final Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.meldario.easyplacefixplus.config;

import static com.meldario.easyplacefixplus.config.SettingsScreens.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.meldario.easyplacefixplus.shaded.ui.Conflicts;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.main.ClientDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Everything on the settings screen, from clicks and keys, and the rules it rests on. */
class SettingsScreenTest {
    @BeforeEach
    @AfterEach
    void reset() {
        SettingsScreens.reset();
    }

    private static void key(final String chord) {
        ClientDriver.pressKeys(chord);
    }

    /** Searches for the number option so that it is the only row, at the top of the body. */
    private static int rateRow() {
        // With the search applied, the rate option is the only row, so it is row 0.
        click(SEARCH, HEADER_Y);
        ClientDriver.type("Blocks per second");
        key("ENTER");
        return row(0);
    }

    private static void typeNumber(final int y, final String text) {
        click(FIELD, y);
        // Two backspaces clear any value in the range 1 to 20.
        key("BACKSPACE");
        key("BACKSPACE");
        ClientDriver.type(text);
        key("ENTER");
    }

    @Test
    void clickTogglesABooleanButNotAGatedOne() {
        open();
        click(CTRL, row(FIX));
        assertFalse(FixConfigs.EP_ENABLED.getBooleanValue());
        // With the fix off, this gated option ignores the click and keeps its default, true.
        click(CTRL, row(FIX + 22)); // "Skip wrong state" waits for the fix
        assertTrue(FixConfigs.EP_SKIP_WRONG.getBooleanValue());
        click(CTRL, row(FIX));
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());
    }

    @Test
    void numberBySliderByTypedValueAndByArrowKeys() {
        open();
        final int y = rateRow();
        // Pressing at the track's end sets the top of the range, 20. Dragging to its start gives
        // 1.
        ClientDriver.mouseDown(TRACK_END, y, 1);
        assertEquals(20, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        ClientDriver.mouseDrag(TRACK_X, y, 1);
        ClientDriver.mouseUp(TRACK_X, y, 1);
        assertEquals(1, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        typeNumber(y, "7");
        assertEquals(7, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        // Typed values above the range are clamped to 20.
        typeNumber(y, "99");
        assertEquals(20, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        click(FIELD, y);
        // Each arrow step moves by 1: from 20, two steps down give 18.
        key("DOWN");
        key("DOWN");
        key("ENTER");
        assertEquals(18, FixConfigs.EP_PLACE_RATE.getIntegerValue());
    }

    @Test
    void uiStyleCyclesThroughTheThreeLayouts() {
        final GuiFixConfigs screen = open();
        click(CTRL, row(UI_STYLE));
        // The new layout only takes effect on the next tick.
        ClientDriver.tick(1);
        assertEquals(1, FixConfigs.UI_STYLE.getIntegerValue());
        assertEquals("GRID", layout(screen));
        key("ENTER"); // the clicked row keeps the keyboard focus
        ClientDriver.tick(1);
        // Style 2 is the rows layout. One more step wraps back to style 0.
        assertEquals("ROWS", layout(screen));
        key("ENTER");
        ClientDriver.tick(1);
        assertEquals(0, FixConfigs.UI_STYLE.getIntegerValue());
        assertEquals("AELL", layout(screen));
    }

    @Test
    void hotkeyIsBoundByChordClearedByDeleteAndMarkedOnConflicts() {
        final GuiFixConfigs screen = open();
        // RIGHT switches to the hotkeys tab.
        key("RIGHT");
        click(CTRL, row(TOGGLE_FIX));
        key("LEFT_CONTROL,K");
        key("ESCAPE");
        assertEquals("LEFT_CONTROL,K", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue());
        assertTrue(conflicts(screen).isEmpty());

        click(CTRL, row(DIG_GUARD_KEY));
        key("LEFT_CONTROL,K");
        key("ESCAPE");
        // Both hotkeys are marked, each naming the other, as a hard conflict.
        final Conflicts.Hit hit = conflicts(screen).get("toggleFix");
        assertTrue(hit.hard());
        assertEquals("toggleDigGuard", hit.optionKey());
        assertEquals("toggleFix", conflicts(screen).get("toggleDigGuard").optionKey());

        click(CTRL, row(DIG_GUARD_KEY + 10)); // the conflict's second line moved it down
        key("DELETE");
        assertEquals("", FixConfigs.TOGGLE_DIG_GUARD.getKeybind().getStringValue());
        assertTrue(conflicts(screen).isEmpty());

        click(CTRL, row(TOGGLE_FIX));
        // Binding a key Litematica uses gives a soft conflict that names Litematica.
        key("M"); // Litematica's main menu key
        key("ESCAPE");
        final Conflicts.Hit soft = conflicts(screen).get("toggleFix");
        assertFalse(soft.hard());
        assertTrue(soft.label().contains("Litematica"), soft.label());
    }

    @Test
    void searchMatchesNamesKeysAndTooltipsOnEveryTab() {
        final GuiFixConfigs screen = open();
        click(SEARCH, HEADER_Y);
        ClientDriver.type("GUARD");
        final List<String> shown = shown(screen);
        // by name, by key only ("Only with Easy Place on"), and on the other tab
        assertTrue(shown.containsAll(List.of("easyPlaceDigGuard", "easyPlaceDigGuardEasyPlaceOnly", "toggleDigGuard")), shown.toString());
        assertFalse(shown.contains("easyPlaceFix"));
        // Five backspaces clear "GUARD".
        for (int i = 0; i < 5; i++) key("BACKSPACE");
        ClientDriver.type("pumpkins"); // only in the tooltip of "Finish with tools"
        assertEquals(List.of("easyPlaceFinishTools"), shown(screen));
        // Escape with text in the search clears it and keeps the screen open.
        key("ESCAPE");
        assertTrue(shown(screen).contains("easyPlaceFix"));
        assertInstanceOf(GuiFixConfigs.class, ClientDriver.screen());
    }

    @Test
    void tabsSwitchByClickAndArrowKeysAndAreRemembered() {
        final GuiFixConfigs screen = open();
        click(HOTKEYS_TAB, TAB_Y);
        assertTrue(shown(screen).contains("toggleFix"));
        key("LEFT");
        assertTrue(shown(screen).contains("easyPlaceFix"));
        key("RIGHT");
        assertTrue(shown(screen).contains("openSettings"));
        // A reopened screen starts on the last tab used.
        assertTrue(shown(open()).contains("openSettings"));
    }

    @Test
    void tabMovesTheFocusOverEnabledOptions() {
        open();
        key("TAB"); // UI style
        key("TAB");
        key("SPACE");
        assertFalse(FixConfigs.EP_ENABLED.getBooleanValue());
        // The three options gated by the fix are skipped while it is off.
        key("TAB"); // past the three options the fix gates
        key("SPACE");
        assertTrue(FixConfigs.EP_STRICT_SCHEMATIC.getBooleanValue());
        key("LEFT_SHIFT,TAB");
        key("SPACE");
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());
    }

    @Test
    void resetOneOptionATabAndEverythingAfterConfirmation() {
        open();
        click(CTRL, row(FIX));
        click(RESET, row(FIX));
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());

        FixConfigs.EP_DEBUG.setBooleanValue(true);
        FixConfigs.EP_STRICT_SCHEMATIC.setBooleanValue(true);
        // Only the current tab is reset.
        click(RESET_TAB, FOOTER_Y);
        assertFalse(FixConfigs.EP_DEBUG.getBooleanValue());
        assertFalse(FixConfigs.EP_STRICT_SCHEMATIC.getBooleanValue());

        FixConfigs.EP_DEBUG.setBooleanValue(true);
        FixConfigs.CHAT_MESSAGES.setBooleanValue(true);
        click(RESET_ALL, FOOTER_Y);
        assertTrue(FixConfigs.EP_DEBUG.getBooleanValue()); // only asks
        click(YES, FOOTER_Y);
        assertFalse(FixConfigs.EP_DEBUG.getBooleanValue());
        assertFalse(FixConfigs.CHAT_MESSAGES.getBooleanValue());
    }

    @Test
    void closeSavesTheFile() throws IOException {
        open();
        click(CTRL, row(FIX));
        click(BACK, FOOTER_Y);
        assertNull(ClientDriver.screen());
        assertFalse(JsonParser.parseString(Files.readString(file())).getAsJsonObject()
                .getAsJsonObject("Options").get("easyPlaceFix").getAsBoolean());
    }

    @Test
    void numberRules() {
        open();
        final int y = rateRow();
        // Zero is raised to the bottom of the range, 1.
        typeNumber(y, "0"); // below the range
        assertEquals(1, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        typeNumber(y, "19");
        click(FIELD, y);
        key("UP");
        key("UP"); // steps stop at the top
        key("ENTER");
        assertEquals(20, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        typeNumber(y, ""); // an empty field changes nothing
        assertEquals(20, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        click(FIELD, y);
        // Deleting one digit of 20 leaves 2, which a click elsewhere commits.
        key("BACKSPACE");
        click(100, 200); // a click elsewhere commits the edit
        assertEquals(2, FixConfigs.EP_PLACE_RATE.getIntegerValue());
    }

    @Test
    void captureRules() {
        FixConfigs.TOGGLE_FIX.getKeybind().setValueFromString("K");
        open();
        click(HOTKEYS_TAB, TAB_Y);
        click(CTRL, row(TOGGLE_FIX));
        // The binding is empty while it waits for keys.
        assertEquals("", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue()); // capturing
        click(CTRL, row(TOGGLE_FIX)); // a second click cancels: the old keys come back
        assertEquals("K", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue());
        click(CTRL, row(TOGGLE_FIX));
        click(CTRL, row(DIG_GUARD_KEY)); // so does a capture started on another row
        assertEquals("K", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue());
        key("ESCAPE");
        click(CTRL, row(TOGGLE_FIX));
        click(20, TAB_Y); // so does switching tabs
        assertEquals("K", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue());
        key("RIGHT");
        click(CTRL, row(TOGGLE_FIX));
        ClientDriver.click(CTRL, row(TOGGLE_FIX), 3); // another mouse button is bound as a key
        key("ESCAPE");
        // Mouse button 3 is stored as the key code 3 - 100, that is -97.
        assertEquals(List.of(3 - 100), FixConfigs.TOGGLE_FIX.getKeybind().getKeys());
    }

    @Test
    void conflictRules() {
        FixConfigs.TOGGLE_FIX.getKeybind().setValueFromString("LEFT_CONTROL,K");
        FixConfigs.TOGGLE_DIG_GUARD.getKeybind().setValueFromString("K,LEFT_CONTROL");
        assertTrue(conflicts(open()).isEmpty()); // unbound keys and keys in another order never conflict
        FixConfigs.TOGGLE_FIX.getKeybind().setValueFromString("M");
        FixConfigs.TOGGLE_DIG_GUARD.getKeybind().setValueFromString("M");
        // With both hotkeys and Litematica on M, the conflict between this mod's own hotkeys is
        // reported, and it is hard.
        assertTrue(conflicts(open()).get("toggleFix").hard()); // this mod's own conflict wins over Litematica's
    }

    @Test
    void searchRules() {
        final GuiFixConfigs screen = open();
        key("LEFT_CONTROL,F"); // focuses the search field
        ClientDriver.type("zz");
        assertTrue(shown(screen).isEmpty());
        key("BACKSPACE");
        key("BACKSPACE");
        assertTrue(shown(screen).contains("easyPlaceFix"));
        // Escape with an empty search closes the screen instead.
        key("ESCAPE"); // an empty search field closes the screen
        assertNull(ClientDriver.screen());
    }

    @Test
    void resetRules() {
        FixConfigs.CHAT_MESSAGES.setBooleanValue(true); // on the other tab
        open();
        // The option changed is on the other tab, so resetting this tab leaves it on.
        click(RESET_TAB, FOOTER_Y); // nothing changed on this tab
        click(RESET_ALL, FOOTER_Y);
        click(NO, FOOTER_Y);
        assertTrue(FixConfigs.CHAT_MESSAGES.getBooleanValue());
        click(RESET_ALL, FOOTER_Y);
        // At 20 ticks a second, 61 ticks is just over 3 s, so the later Yes finds no question.
        ClientDriver.tick(61); // the question expires after 3 s
        click(YES, FOOTER_Y);
        assertTrue(FixConfigs.CHAT_MESSAGES.getBooleanValue());

        // Right clicking a tile in the Vanilla grid resets that option to its default.
        FixConfigs.UI_STYLE.setIntegerValue(1); // the Vanilla grid has no reset buttons: a right click on a tile resets it
        ClientDriver.tick(1);
        click(20, row(70)); // "Easy Place fix", the first tile of its section
        assertFalse(FixConfigs.EP_ENABLED.getBooleanValue());
        ClientDriver.click(20, row(70), 3);
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());
    }
}

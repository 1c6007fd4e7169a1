/*
 * Opens the settings screen by each entry point: the open hotkey, the Mod Menu list, the tab
 * button on two Litematica screens, and the malilib config switcher. Back or Escape must then lead
 * to the right place. Clicks are sent at fixed screen coordinates through SettingsScreens and
 * ClientDriver, and assertSame checks that Back returns the very screen instance that opened the
 * settings.
 */
package com.meldario.easyplacefixplus.config;

import static com.meldario.easyplacefixplus.config.SettingsScreens.BACK;
import static com.meldario.easyplacefixplus.config.SettingsScreens.FOOTER_Y;
import static com.meldario.easyplacefixplus.config.SettingsScreens.click;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.shaded.ui.LitematicaSlots;
import com.terraformersmc.modmenu.gui.ModsScreen;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.litematica.gui.GuiRenderLayer;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.ClientDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Every way to open the settings screen, and Back from it. */
class SettingsOpeningTest {
    /**
     * Runs both before and after every test so screen state from one test cannot carry into the
     * next.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        SettingsScreens.reset();
    }

    @Test
    void openSettingsHotkeyOpensTheScreenAndEscapeClosesIt() {
        FixConfigs.OPEN_SETTINGS.getKeybind().setValueFromString("O");
        FixConfigs.TOGGLE_FIX.getKeybind().setValueFromString("LEFT_CONTROL,K");
        // O opens the settings screen from the game, with no screen open beforehand.
        ClientDriver.pressKeys("O");
        assertInstanceOf(GuiFixConfigs.class, ClientDriver.screen());
        // The hotkeys act in game only: with a screen open the toggle does nothing.
        ClientDriver.pressKeys("LEFT_CONTROL,K");
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());
        ClientDriver.pressKeys("ESCAPE");
        // Escape from a screen opened in the game leaves no screen at all.
        assertNull(ClientDriver.screen());
    }

    @Test
    void modMenuOpensTheScreenAndBackReturnsToModMenu() {
        final ModsScreen mods = new ModsScreen();
        ClientDriver.openScreen(mods);
        click(50, 35); // the first (and only) row: this mod
        assertInstanceOf(GuiFixConfigs.class, ClientDriver.screen());
        click(BACK, FOOTER_Y);
        // Back returns to the same ModsScreen instance, not a new one.
        assertSame(mods, ClientDriver.screen());
    }

    @Test
    void tabButtonOnLitematicaConfigsOpensTheScreenAndBackReturns() {
        backReturnsThroughTabButton(new GuiConfigs(), true);
    }

    @Test
    void tabButtonOnLitematicaRenderLayersOpensTheScreenAndBackReturns() {
        backReturnsThroughTabButton(new GuiRenderLayer(), false);
    }

    /**
     * Opens the given Litematica screen and clicks 5 pixels past the end of its tab row, as
     * LitematicaSlots computes it from the tab labels. allTab is passed through as it stands: true
     * for GuiConfigs and false for GuiRenderLayer.
     */
    private static void backReturnsThroughTabButton(final GuiBase litematica, final boolean allTab) {
        ClientDriver.openScreen(litematica);
        click(LitematicaSlots.tabRowEnd(LitematicaSlots.configTabLabels(allTab)) + 5, 30);
        assertInstanceOf(GuiFixConfigs.class, ClientDriver.screen());
        click(BACK, FOOTER_Y);
        // Back must return to the very Litematica screen that was opened.
        assertSame(litematica, ClientDriver.screen());
    }

    @Test
    void configSwitcherOpensThisModsScreenAndLitematicas() {
        ClientDriver.resize(854, 480); // the switcher needs room right of the panel
        final Screen first = SettingsScreens.open();
        final List<ModInfo> mods = Registry.CONFIG_SCREEN.getAllModsWithConfigScreens();
        pick(mods.indexOf(mods.stream().filter(m -> m.modId().equals("easyplacefixplus")).findFirst().orElseThrow()));
        assertInstanceOf(GuiFixConfigs.class, ClientDriver.screen());
        // Picking this mod while its own screen is already open still builds a new screen.
        assertNotSame(first, ClientDriver.screen());
        pick(mods.indexOf(mods.stream().filter(m -> m.modId().equals("litematica")).findFirst().orElseThrow()));
        assertInstanceOf(GuiConfigs.class, ClientDriver.screen());
    }

    /** Opens the switcher at the top right and clicks the entry. */
    private static void pick(final int index) {
        // 854 matches the resized width: 854 - 130 - 25 + 10 = 709 px, which lands on the switcher
        // button at the top right.
        final int x = 854 - 130 - 25 + 10;
        click(x, 12);
        // Entries are 18 px apart. index + 1 skips the first step and + 9 aims half a step down,
        // so index 0 is clicked at y = 6 + 18 + 9 = 33.
        click(x, 6 + 18 * (index + 1) + 9);
    }
}

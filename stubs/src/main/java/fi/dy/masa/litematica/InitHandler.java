// Stand-in for the host (Litematica): Litematica's client start: its config screen in malilib's config switcher and
// its hotkeys in a keybind category of their own.
package fi.dy.masa.litematica;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;
import fi.dy.masa.malilib.hotkeys.KeyAction;
import fi.dy.masa.malilib.hotkeys.KeybindSettings;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;

public class InitHandler implements ClientModInitializer, IKeybindProvider {
    /** Litematica's main menu hotkey, bound to M. */
    public static final ConfigHotkey OPEN_GUI_MAIN_MENU = new ConfigHotkey("openGuiMainMenu", "M",
            KeybindSettings.create(KeybindSettings.Context.INGAME, KeyAction.PRESS, false, true, false, true));

    @Override
    public void onInitializeClient() {
        Registry.CONFIG_SCREEN.registerConfigScreenFactory(new ModInfo("litematica", "Litematica", GuiConfigs::new));
        InputEventHandler.getKeybindManager().registerKeybindProvider(this);
    }

    @Override
    public void addKeysToMap(final IKeybindManager manager) {
        manager.addKeybindToMap(OPEN_GUI_MAIN_MENU.getKeybind());
    }

    @Override
    public void addHotkeys(final IKeybindManager manager) {
        manager.addHotkeysForCategory("Litematica", "Hotkeys", List.of(OPEN_GUI_MAIN_MENU));
    }
}

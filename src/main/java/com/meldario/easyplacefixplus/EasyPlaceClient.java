/*
 * Client entry point that loads the settings, registers them and the hotkeys with MaliLib, and
 * hooks the mod's helpers into the end of each client tick. The settings must be loaded before the
 * config handler is registered and before the style supplier or hotkey callbacks read them. This
 * class is both the keybind provider and the callback of every hotkey. onKeyAction picks the
 * action by comparing the keybind object and saves after each toggle.
 */
package com.meldario.easyplacefixplus;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.config.GuiFixConfigs;
import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.ContainerClick;
import com.meldario.easyplacefixplus.core.DeferredPlace;
import com.meldario.easyplacefixplus.core.FollowUp;
import com.meldario.easyplacefixplus.core.ForeignSuppressor;
import com.meldario.easyplacefixplus.core.GhostSupport;
import com.meldario.easyplacefixplus.core.PoseAhead;
import com.meldario.easyplacefixplus.core.SoilDig;
import com.meldario.easyplacefixplus.shaded.ui.ModSwitcher;
import com.meldario.easyplacefixplus.shaded.ui.Nav;
import com.meldario.easyplacefixplus.shaded.ui.Style;

import fi.dy.masa.litematica.util.SchematicWorldRefresher;
import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;
import fi.dy.masa.malilib.hotkeys.KeyAction;
import fi.dy.masa.malilib.util.InfoUtils;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Client entrypoint. Loads and registers the mod's configs with MaliLib
 * (saved to easyplacefixplus.json under the config dir), registers the
 * hotkeys in their own category, and drives the per-tick placement helpers.
 */
@Environment(EnvType.CLIENT)
public class EasyPlaceClient implements ClientModInitializer, IKeybindProvider, IHotkeyCallback {
    @Override
    public void onInitializeClient() {
        final FixConfigs configs = new FixConfigs();
        // Loading comes before registration, so MaliLib and the lines below see the saved values
        // rather than the defaults.
        configs.load();
        ConfigManager.getInstance().registerConfigHandler("easyplacefixplus", configs);
        // Passes a method reference rather than a value, so Style reads UI_STYLE when it needs it
        // and later changes to the setting take effect.
        Style.levelWhen(FixConfigs.UI_STYLE::getIntegerValue, true);
        DevScreenshots.register();

        InputEventHandler.getKeybindManager().registerKeybindProvider(this);

        // Each hotkey routes its presses to onKeyAction on this instance.
        for (final var hotkey : FixConfigs.HOTKEYS) {
            hotkey.getKeybind().setCallback(this);
        }

        ModSwitcher.register("easyplacefixplus", "Litematica EasyPlaceFixPlus",
                () -> GuiFixConfigs.create(null, null));
        // The helpers run once per tick in this fixed order. GhostSupport only runs when its HERE
        // flag is true.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ForeignSuppressor.onClientTick(client);
            AutoPlaceState.onClientTick(client);
            PoseAhead.onClientTick(client);
            ContainerClick.onClientTick(client);
            DeferredPlace.onClientTick(client);
            FollowUp.onClientTick(client);
            SoilDig.onClientTick(client);

            if (GhostSupport.HERE) {
                GhostSupport.onClientTick(client);
            }
        });

        // Refresh the schematic world so the ghost overlay reflects the change;
        // failures from an incompatible Litematica are ignored.
        FixConfigs.GHOST_HIDE_UNSUPPORTED.setValueChangeCallback(v -> {
            try {
                SchematicWorldRefresher.INSTANCE.updateAll();
            } catch (final RuntimeException | LinkageError ignored) {
            }
        });
        FixConfigs.GHOST_SUPPORT_FROM_LAYERS.setValueChangeCallback(v -> GhostSupport.markDirty());
    }

    @Override
    public void addKeysToMap(IKeybindManager manager) {
        for (final var hotkey : FixConfigs.HOTKEYS) {
            manager.addKeybindToMap(hotkey.getKeybind());
        }
    }

    @Override
    public void addHotkeys(IKeybindManager manager) {
        manager.addHotkeysForCategory("easyplacefixplus", "Litematica EasyPlaceFixPlus", FixConfigs.HOTKEYS);
    }

    @Override
    public boolean onKeyAction(KeyAction action, IKeybind key) {
        // Keybinds are matched by reference against the configured hotkeys.
        if (key == FixConfigs.OPEN_SETTINGS.getKeybind()) {
            // Nav is cleared before opening, as on the Mod Menu path, so both entry points open
            // the screen the same way.
            Nav.clear();
            GuiBase.openGui(GuiFixConfigs.create(null, null));

            return true;
        }

        if (key == FixConfigs.TOGGLE_FIX.getKeybind()) {
            final boolean enabled = !FixConfigs.EP_ENABLED.getBooleanValue();
            FixConfigs.EP_ENABLED.setBooleanValue(enabled);
            // The options are static, so a fresh FixConfigs instance is enough to write the whole
            // file.
            new FixConfigs().save();
            InfoUtils.printActionbarMessage(enabled ? "easyplacefixplus.message.fix_on"
                    : "easyplacefixplus.message.fix_off");

            return true;
        }

        if (key == FixConfigs.TOGGLE_STRICT_SCHEMATIC.getKeybind()) {
            return toggle(FixConfigs.EP_STRICT_SCHEMATIC, "easyplacefixplus.message.strict_schematic");
        }

        if (key == FixConfigs.TOGGLE_DIG_GUARD.getKeybind()) {
            return toggle(FixConfigs.EP_DIG_GUARD, "easyplacefixplus.message.dig_guard");
        }

        // Returns false for any keybind that is not one of these hotkeys.
        return false;
    }

    /**
     * Flips a boolean option, saves it, and shows the message key with "_on" or "_off" appended,
     * for example "easyplacefixplus.message.dig_guard_on". Always returns true so the caller can
     * return the result directly.
     */
    private static boolean toggle(final ConfigBoolean option, final String message) {
        final boolean on = !option.getBooleanValue();
        option.setBooleanValue(on);
        new FixConfigs().save();
        InfoUtils.printActionbarMessage(message + (on ? "_on" : "_off"));

        return true;
    }
}

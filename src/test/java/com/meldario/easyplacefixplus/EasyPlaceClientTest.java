/*
 * Checks, inside the driven client, what joining a world leaves registered: the hotkey category in
 * malilib's keybind manager, the config screen entry, and an option callback that re-renders
 * schematic chunks. It also checks that the hotkeys flip their option, save the file at once and
 * show an overlay message. The reset after each test restores the touched options and hotkeys,
 * closes any screen and deletes the settings file, so test order does not matter.
 */
package com.meldario.easyplacefixplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.config.GuiFixConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.util.data.ModInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 3: what the `client` entrypoint registers with the host, and the hotkeys. */
class EasyPlaceClientTest {
    /**
     * This is the settings file the hotkey test reads back, and it is deleted after every test.
     */
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("easyplacefixplus.json");

    @AfterEach
    void reset() throws IOException {
        // Resets only the hotkeys and the three options these tests change. The screen is closed
        // so a later test does not start on one.
        FixConfigs.HOTKEYS.forEach(ConfigHotkey::resetToDefault);
        FixConfigs.EP_ENABLED.resetToDefault();
        FixConfigs.EP_DIG_GUARD.resetToDefault();
        FixConfigs.GHOST_HIDE_UNSUPPORTED.resetToDefault();
        ClientDriver.openScreen(null);
        Files.deleteIfExists(this.file);
    }

    @Test
    void startRegistersTheHotkeysTheSwitcherEntryAndTheOptionCallbacks() {
        // Joining a world is what runs the registration the assertions below look for.
        ClientDriver.joinWorld();
        assertTrue(InputEventHandler.getKeybindManager().getKeybindCategories().stream()
                .anyMatch(c -> c.getModName().equals("easyplacefixplus") && c.getHotkeys().equals(FixConfigs.HOTKEYS)));
        final ModInfo entry = Registry.CONFIG_SCREEN.getAllModsWithConfigScreens().stream()
                .filter(info -> info.modId().equals("easyplacefixplus")).findFirst().orElseThrow();
        // The supplier must build the mod's own settings screen, not just any screen.
        assertInstanceOf(GuiFixConfigs.class, entry.configScreenSupplier().get());

        // ghostHideUnsupported: the schematic world's chunks under a placement are rendered again.
        final LitematicaSchematic schematic = new LitematicaSchematic();
        schematic.addRegion("main", BlockPos.ZERO, new BlockPos(1, 1, 1));
        // Block 4000 lies in chunk 4000 / 16 = 250 on both axes, which is the chunk renderer the
        // assertions look up.
        final SchematicPlacement placement = new SchematicPlacement(schematic, new BlockPos(4000, 64, 4000));
        DataManager.getSchematicPlacementManager().addSchematicPlacement(placement);
        try {
            // With the option at its default, no renderer exists for that chunk. Switching the
            // option on must create one through its callback.
            assertNull(SchematicWorldHandler.getSchematicWorld().getChunkRenderer(250, 250));
            FixConfigs.GHOST_HIDE_UNSUPPORTED.setBooleanValue(true);
            assertNotNull(SchematicWorldHandler.getSchematicWorld().getChunkRenderer(250, 250));
        } finally {
            // Removing the placement in finally keeps it from leaking into later tests even when
            // an assertion fails.
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
    }

    @Test
    void hotkeysFlipTheirOptionSaveAndShowTheMessage() throws IOException {
        final Minecraft client = ClientDriver.joinWorld();
        FixConfigs.TOGGLE_FIX.getKeybind().setValueFromString("LEFT_CONTROL,K");
        FixConfigs.TOGGLE_DIG_GUARD.getKeybind().setValueFromString("LEFT_CONTROL,G");

        ClientDriver.pressKeys("LEFT_CONTROL,K");
        assertFalse(FixConfigs.EP_ENABLED.getBooleanValue());
        assertEquals("Easy Place fix off", client.gui.hud.getOverlayMessage().getString());
        // The file already holds false after one press, so the hotkey saves straight away rather
        // than waiting for the client to stop.
        assertFalse(this.savedOptions().get("easyPlaceFix").getAsBoolean());
        ClientDriver.pressKeys("LEFT_CONTROL,K");
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());
        assertEquals("Easy Place fix on", client.gui.hud.getOverlayMessage().getString());

        ClientDriver.pressKeys("LEFT_CONTROL,G");
        // Dig guard is on after a single press, so it starts off.
        assertTrue(FixConfigs.EP_DIG_GUARD.getBooleanValue());
        assertEquals("Dig guard on", client.gui.hud.getOverlayMessage().getString());
        assertTrue(this.savedOptions().get("easyPlaceDigGuard").getAsBoolean());

        // Another chord (K alone, or the keys in the other order) is not the hotkey.
        ClientDriver.pressKeys("K");
        ClientDriver.pressKeys("K,LEFT_CONTROL");
        // The value is still true after both presses: neither K alone nor K before LEFT_CONTROL
        // triggers the LEFT_CONTROL,K binding.
        assertTrue(FixConfigs.EP_ENABLED.getBooleanValue());
    }

    /**
     * Parses the saved file and returns its Options object. It fails if the file has not been
     * written yet.
     */
    private JsonObject savedOptions() throws IOException {
        return JsonParser.parseString(Files.readString(this.file)).getAsJsonObject().getAsJsonObject("Options");
    }
}

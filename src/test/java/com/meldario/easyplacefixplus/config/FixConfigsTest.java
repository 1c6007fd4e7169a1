/*
 * Checks how the settings are saved to and loaded from the mod's JSON file in the Fabric config
 * directory. That covers a full round trip, adopting settings from an older file or a donor file
 * on first run, and the one-time migrations keyed on settings_revision. Each load goes through a
 * fresh FixConfigs, while the option values live in static fields, so the reset after each test
 * puts every option and hotkey back and deletes all three files.
 */
package com.meldario.easyplacefixplus.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.options.ConfigHotkey;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.ClientDriver;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FixConfigsTest {
    private final Path dir = FabricLoader.getInstance().getConfigDir();
    private final Path file = this.dir.resolve("easyplacefixplus.json");
    /**
     * legacy and donor are the two files a first run may adopt settings from.
     */
    private final Path legacy = this.dir.resolve("easyplaceplus.json");
    private final Path donor = this.dir.resolve("layerlist.json");

    @AfterEach
    void reset() throws IOException {
        // Each option is cast to IConfigResettable so it can be reset. The first-run test also
        // calls this midway to start its second case clean.
        FixConfigs.OPTIONS.forEach(option -> ((fi.dy.masa.malilib.config.IConfigResettable) option).resetToDefault());
        FixConfigs.HOTKEYS.forEach(ConfigHotkey::resetToDefault);
        Files.deleteIfExists(this.file);
        Files.deleteIfExists(this.legacy);
        Files.deleteIfExists(this.donor);
    }

    @Test
    void savesTheSettingsFileAndReadsItBack() throws IOException {
        // Starting the client runs the entrypoint, which registers the handler that saveAllConfigs
        // then writes.
        ClientDriver.client();
        FixConfigs.EP_PLACE_RATE.setIntegerValue(7);
        FixConfigs.EP_DEBUG.setBooleanValue(true);
        // The handler the entrypoint registered is saved with all the others (as when the client stops).
        ConfigManager.getInstance().saveAllConfigs();

        final JsonObject root = JsonParser.parseString(Files.readString(this.file)).getAsJsonObject();
        assertEquals(7, root.getAsJsonObject("Options").get("easyPlaceBlocksPerSecond").getAsInt());
        assertEquals(2, root.get("settings_revision").getAsInt());

        // Resetting before the load ensures that the 7 and the true below come from the file, not
        // from memory.
        FixConfigs.EP_PLACE_RATE.resetToDefault();
        FixConfigs.EP_DEBUG.resetToDefault();
        new FixConfigs().load();
        assertEquals(7, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        assertTrue(FixConfigs.EP_DEBUG.getBooleanValue());
    }

    @Test
    void firstRunAdoptsTheLegacyFileElseTheDonorsOptions() throws IOException {
        // Both there: the legacy file wins, hotkeys included; chat messages start off; nothing is written yet.
        Files.writeString(this.legacy, "{\"Options\":{\"easyPlaceBlocksPerSecond\":5,\"chatMessages\":true},"
                + "\"Hotkeys\":{\"toggleFix\":\"LEFT_CONTROL,K\"}}");
        Files.writeString(this.donor, "{\"Options\":{\"easyPlaceBlocksPerSecond\":4,\"easyPlaceJitter\":true},"
                + "\"Hotkeys\":{\"toggleFix\":\"J\"}}");
        new FixConfigs().load();
        // The legacy file's 5 beats the donor's 4 and the donor's jitter is not applied. The
        // legacy hotkey is kept, yet its chatMessages true is still forced off.
        assertEquals(5, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        assertFalse(FixConfigs.EP_JITTER.getBooleanValue());
        assertEquals("LEFT_CONTROL,K", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue());
        assertFalse(FixConfigs.CHAT_MESSAGES.getBooleanValue());
        // Adopting settings writes nothing, so the mod's own file is absent until a later save.
        assertFalse(Files.exists(this.file));

        // An unreadable legacy file counts as none: the donor's options are taken, its hotkeys are not.
        this.reset();
        // Text that is not JSON makes the legacy file count as absent.
        Files.writeString(this.legacy, "not json");
        Files.writeString(this.donor, "{\"Options\":{\"easyPlaceBlocksPerSecond\":4,\"chatMessages\":true},"
                + "\"Hotkeys\":{\"toggleFix\":\"J\"}}");
        new FixConfigs().load();
        assertEquals(4, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        // The donor supplies the rate of 4, but its J binding is ignored, which leaves toggleFix
        // unbound.
        assertEquals("", FixConfigs.TOGGLE_FIX.getKeybind().getStringValue());
        assertFalse(FixConfigs.CHAT_MESSAGES.getBooleanValue());
    }

    @Test
    void oldFilesMigrateUiVanillaAndResetChatMessagesOnce() throws IOException {
        // uiVanilla true without uiStyle becomes style 1; a stored uiStyle wins.
        Files.writeString(this.file, "{\"Options\":{\"uiVanilla\":true},\"settings_revision\":2}");
        // uiVanilla true with no uiStyle gives style 1, and a stored uiStyle of 2 overrides it.
        new FixConfigs().load();
        assertEquals(1, FixConfigs.UI_STYLE.getIntegerValue());
        Files.writeString(this.file, "{\"Options\":{\"uiVanilla\":true,\"uiStyle\":2},\"settings_revision\":2}");
        new FixConfigs().load();
        assertEquals(2, FixConfigs.UI_STYLE.getIntegerValue());

        // Revision 1 (or none): chatMessages reset and the file saved at revision 2; then it holds.
        Files.writeString(this.file, "{\"Options\":{\"chatMessages\":true,\"easyPlaceBlocksPerSecond\":6}}");
        // A file with no settings_revision is treated as revision 1: chatMessages is forced off,
        // the rate of 6 survives, and the file is rewritten at revision 2.
        new FixConfigs().load();
        assertFalse(FixConfigs.CHAT_MESSAGES.getBooleanValue());
        assertEquals(6, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        final JsonObject saved = JsonParser.parseString(Files.readString(this.file)).getAsJsonObject();
        assertEquals(2, saved.get("settings_revision").getAsInt());
        assertFalse(saved.getAsJsonObject("Options").get("chatMessages").getAsBoolean());
        FixConfigs.CHAT_MESSAGES.setBooleanValue(true);
        new FixConfigs().save();
        // Now that the file is at revision 2, a stored true loads as it is, so the reset happens
        // only once.
        new FixConfigs().load();
        assertTrue(FixConfigs.CHAT_MESSAGES.getBooleanValue());
    }
}

package com.meldario.easyplacefixplus.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FixConfigsTest {
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("easyplacefixplus.json");

    @AfterEach
    void reset() throws IOException {
        FixConfigs.OPTIONS.forEach(option -> ((fi.dy.masa.malilib.config.IConfigResettable) option).resetToDefault());
        Files.deleteIfExists(this.file);
    }

    @Test
    void savesTheSettingsFileAndReadsItBack() throws IOException {
        FixConfigs.EP_PLACE_RATE.setIntegerValue(7);
        FixConfigs.EP_DEBUG.setBooleanValue(true);
        new FixConfigs().save();

        final JsonObject root = JsonParser.parseString(Files.readString(this.file)).getAsJsonObject();
        assertEquals(7, root.getAsJsonObject("Options").get("easyPlaceBlocksPerSecond").getAsInt());
        assertEquals(2, root.get("settings_revision").getAsInt());

        FixConfigs.EP_PLACE_RATE.resetToDefault();
        FixConfigs.EP_DEBUG.resetToDefault();
        new FixConfigs().load();
        assertEquals(7, FixConfigs.EP_PLACE_RATE.getIntegerValue());
        assertTrue(FixConfigs.EP_DEBUG.getBooleanValue());
    }
}

package com.meldario.easyplacefixplus.config;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldario.easyplacefixplus.shaded.ui.Style;

import fi.dy.masa.malilib.config.ConfigUtils;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigHandler;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.config.options.ConfigInteger;
import fi.dy.masa.malilib.hotkeys.KeyAction;
import fi.dy.masa.malilib.hotkeys.KeybindSettings;
import fi.dy.masa.malilib.util.data.json.JsonUtils;

import java.io.File;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, persisted to easyplacefixplus.json and shown on the
 * screen opened by Open-settings.
 */
@Environment(EnvType.CLIENT)
public class FixConfigs implements IConfigHandler {
    private static final String CONFIG_FILE_NAME = "easyplacefixplus.json";

    /** The previous standalone name; settings migrate from it on first run. */
    private static final String LEGACY_FILE_NAME = "easyplaceplus.json";

    /** A donor settings file whose matching options are adopted on first run when no legacy file exists. */
    private static final String DONOR_FILE_NAME = "layerlist.json";

    /** Version of the settings file's organization. A settings file written
     * with an older revision gets its stale defaults reset once on load. */
    private static final int SETTINGS_REVISION = 2;

    public static final ConfigBoolean EP_ENABLED = new ConfigBoolean("easyPlaceFix", true);
    /**
     * Range 0 to 2: 0, 1 and 2 match the styles captured as aell, vanilla and vanillaplus.
     */
    public static final fi.dy.masa.malilib.config.options.ConfigInteger UI_STYLE = new fi.dy.masa.malilib.config.options.ConfigInteger("uiStyle", Style.LEVEL_AELL, Style.LEVEL_AELL, Style.LEVEL_VANILLA_PLUS);

    // The quality fixes, one toggle each.
    public static final ConfigBoolean EP_FIX_LIT = new ConfigBoolean("easyPlaceFixLit", true);
    public static final ConfigBoolean EP_FIX_WATERLOGGED = new ConfigBoolean("easyPlaceFixWaterlogged", true);
    public static final ConfigBoolean EP_FIX_FILLING = new ConfigBoolean("easyPlaceFixFilling", false);
    public static final ConfigBoolean EP_SKIP_WRONG = new ConfigBoolean("easyPlaceSkipWrongState", true);
    public static final ConfigBoolean EP_ONLY_SCHEMATIC = new ConfigBoolean("easyPlaceOnlySchematic", true);
    public static final ConfigBoolean EP_GIVE_UP_REFUSED = new ConfigBoolean("easyPlaceGiveUpRefused", true);
    public static final ConfigBoolean EP_STRICT_SCHEMATIC = new ConfigBoolean("easyPlaceStrictSchematic", false);
    public static final ConfigBoolean EP_STRICT_BLOCK = new ConfigBoolean("easyPlaceStrictBlock", false);

    public static final ConfigBoolean EP_OPEN_CONTAINERS = new ConfigBoolean("easyPlaceOpenContainers", true);
    public static final ConfigBoolean EP_STRIP_LOGS = new ConfigBoolean("easyPlaceStripLogs", true);
    public static final ConfigBoolean EP_FINISH_TOOLS = new ConfigBoolean("easyPlaceFinishTools", true);

    // Send block placements like vanilla right-click. Off by default.
    public static final ConfigBoolean EP_PLAIN_HITS = new ConfigBoolean("easyPlaceVanillaServer", false);

    // Compatibility: don't let the mod turn the player's body to aim.
    public static final ConfigBoolean EP_NO_TURN = new ConfigBoolean("easyPlaceNoTurn", false);

    // Experimental pacing option. Off by default.
    public static final ConfigBoolean EP_POSE_AHEAD = new ConfigBoolean("easyPlacePoseAhead", false);

    // Debug output for placements.
    public static final ConfigBoolean EP_DEBUG = new ConfigBoolean("easyPlaceDebug", false);

    // Add a small random deviation to hit positions, like human aim.
    public static final ConfigBoolean EP_JITTER = new ConfigBoolean("easyPlaceJitter", false);

    // The dig guard and its refinements; the refinements only matter with
    // the guard itself on.
    public static final ConfigBoolean EP_DIG_GUARD = new ConfigBoolean("easyPlaceDigGuard", false);
    public static final ConfigBoolean EP_DIG_GUARD_OUTSIDE = new ConfigBoolean("easyPlaceDigGuardOutside", true);
    public static final ConfigBoolean EP_DIG_GUARD_CORRECT = new ConfigBoolean("easyPlaceDigGuardCorrect", true);
    public static final ConfigBoolean EP_DIG_GUARD_EP_ONLY = new ConfigBoolean("easyPlaceDigGuardEasyPlaceOnly", true);

    // Select a matching tool from the hotbar. Off by default.
    public static final ConfigBoolean EP_AUTO_TOOL = new ConfigBoolean("easyPlaceAutoTool", false);

    // Soil handling: replace soil where the schematic plans something else,
    // and accept dirt-like blocks in place of grass.
    public static final ConfigBoolean EP_REPLACE_SOIL = new ConfigBoolean("easyPlaceReplaceSoil", false);
    public static final ConfigBoolean EP_DIRT_FOR_GRASS = new ConfigBoolean("easyPlaceDirtForGrass", false);

    // Also place the schematic's entities.
    public static final ConfigBoolean EP_ENTITIES = new ConfigBoolean("easyPlaceEntities", true);

    /** Chat feedback: when on, deliberate actions announce themselves in
     * chat. Off by default. */
    public static final ConfigBoolean CHAT_MESSAGES = new ConfigBoolean("chatMessages", false);

    /** Ghost overlay: hide blocks without support. */
    public static final ConfigBoolean GHOST_HIDE_UNSUPPORTED = new ConfigBoolean("ghostHideUnsupported", false);
    /** Ghost overlay: draw support blocks taken from removed layers. */
    public static final ConfigBoolean GHOST_SUPPORT_FROM_LAYERS = new ConfigBoolean("ghostSupportFromLayers", false);

    // Rate limit for automated placement, in blocks per second.
    public static final ConfigInteger EP_PLACE_RATE = new ConfigInteger("easyPlaceBlocksPerSecond", 10, 1, 20);
    // Confirmation and automation windows.
    public static final ConfigInteger EP_CONFIRM_WINDOW = new ConfigInteger("easyPlaceConfirmWindow", 300, 0, 2000);
    public static final ConfigInteger EP_AUTOMATION_WINDOW = new ConfigInteger("easyPlaceAutomationWindow", 1000, 0, 5000);

    // Hotkeys all default to empty.
    private static final KeybindSettings EMPTY_OK = KeybindSettings.create(KeybindSettings.Context.INGAME, KeyAction.PRESS, false, true, false, true);
    public static final ConfigHotkey OPEN_SETTINGS = new ConfigHotkey("openSettings", "", EMPTY_OK);
    public static final ConfigHotkey TOGGLE_FIX = new ConfigHotkey("toggleFix", "", EMPTY_OK);
    public static final ConfigHotkey TOGGLE_STRICT_SCHEMATIC = new ConfigHotkey("toggleStrictSchematic", "", EMPTY_OK);
    public static final ConfigHotkey TOGGLE_DIG_GUARD = new ConfigHotkey("toggleDigGuard", "", EMPTY_OK);

    /**
     * Order here is the order written to and read from the "Options" section. UI_STYLE must stay
     * in this list for migrateUiStyle and saving to cover it.
     */
    public static final List<IConfigBase> OPTIONS = ImmutableList.of(
            EP_ENABLED,
            EP_SKIP_WRONG, EP_ONLY_SCHEMATIC, EP_GIVE_UP_REFUSED, EP_STRICT_SCHEMATIC, EP_STRICT_BLOCK,
            EP_FIX_LIT, EP_FIX_WATERLOGGED, EP_FIX_FILLING,
            EP_STRIP_LOGS, EP_FINISH_TOOLS, EP_OPEN_CONTAINERS,
            EP_PLAIN_HITS, EP_NO_TURN, EP_POSE_AHEAD, EP_JITTER, EP_DIG_GUARD, EP_DIG_GUARD_OUTSIDE, EP_DIG_GUARD_CORRECT, EP_DIG_GUARD_EP_ONLY, EP_AUTO_TOOL, EP_REPLACE_SOIL, EP_DIRT_FOR_GRASS, EP_ENTITIES,
            EP_PLACE_RATE, EP_CONFIRM_WINDOW, EP_AUTOMATION_WINDOW, EP_DEBUG, CHAT_MESSAGES, GHOST_HIDE_UNSUPPORTED, GHOST_SUPPORT_FROM_LAYERS, UI_STYLE
    );

    /** The EasyPlace options that EasyPlaceBridge can look up by name. */
    public static final List<IConfigBase> EP_OPTIONS = ImmutableList.of(
            EP_ENABLED,
            EP_SKIP_WRONG, EP_ONLY_SCHEMATIC, EP_GIVE_UP_REFUSED, EP_STRICT_SCHEMATIC, EP_STRICT_BLOCK,
            EP_FIX_LIT, EP_FIX_WATERLOGGED, EP_FIX_FILLING,
            EP_STRIP_LOGS, EP_FINISH_TOOLS, EP_OPEN_CONTAINERS,
            EP_PLAIN_HITS, EP_NO_TURN, EP_POSE_AHEAD, EP_JITTER, EP_DIG_GUARD, EP_DIG_GUARD_OUTSIDE, EP_DIG_GUARD_CORRECT, EP_DIG_GUARD_EP_ONLY, EP_AUTO_TOOL, EP_REPLACE_SOIL, EP_DIRT_FOR_GRASS, EP_ENTITIES,
            EP_PLACE_RATE, EP_CONFIRM_WINDOW, EP_AUTOMATION_WINDOW, EP_DEBUG
    );

    public static final List<ConfigHotkey> HOTKEYS = ImmutableList.of(
            OPEN_SETTINGS, TOGGLE_FIX, TOGGLE_STRICT_SCHEMATIC, TOGGLE_DIG_GUARD
    );

    /** The EasyPlace hotkeys that EasyPlaceBridge can look up by name. */
    public static final List<ConfigHotkey> EP_HOTKEYS = ImmutableList.of(
            TOGGLE_STRICT_SCHEMATIC, TOGGLE_DIG_GUARD
    );

    @Override
    public void load() {
        final File configFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), CONFIG_FILE_NAME);

        // First run: legacy file first, else donor file. Nothing is saved here; the own file
        // appears at the next save.
        if (!configFile.exists() || !configFile.isFile() || !configFile.canRead()) {
            // No own settings file yet: carry over the previous name's
            // settings, else adopt matching options from the donor file.
            if (!adoptLegacySettings()) {
                adoptMaterialHudSettings();
            }

            // Chat messages start off even if a migrated or donor file had them on.
            CHAT_MESSAGES.resetToDefault();

            return;
        }

        final JsonElement element = JsonUtils.parseJsonFile(configFile.toPath());

        if (element != null && element.isJsonObject()) {
            final JsonObject root = element.getAsJsonObject();
            ConfigUtils.readConfigBase(root, "Options", OPTIONS);
            // Runs after reading Options so a legacy uiVanilla=true overrides the default style;
            // skipped when uiStyle is already stored.
            migrateUiStyle(root);
            ConfigUtils.readConfigBase(root, "Hotkeys", HOTKEYS);

            // Reset the newest options once on upgrade, then save so the new
            // revision is recorded and the reset is not repeated.
            if (JsonUtils.getIntegerOrDefault(root, "settings_revision", 1) < SETTINGS_REVISION) {
                CHAT_MESSAGES.resetToDefault();
                // Writing the current revision here keeps the reset from repeating on later loads.
                this.save();
            }
        }
    }

    /** Read the previous standalone settings file into this mod's options;
     * false when there was nothing to migrate. */
    private static boolean adoptLegacySettings() {
        final File legacy = new File(FabricLoader.getInstance().getConfigDir().toFile(), LEGACY_FILE_NAME);

        // False here lets load fall back to the donor file.
        if (!legacy.exists() || !legacy.isFile() || !legacy.canRead()) {
            return false;
        }

        final JsonElement element = JsonUtils.parseJsonFile(legacy.toPath());

        // An unparseable legacy file also counts as nothing to migrate.
        if (element == null || !element.isJsonObject()) {
            return false;
        }

        final JsonObject root = element.getAsJsonObject();
        ConfigUtils.readConfigBase(root, "Options", OPTIONS);
        migrateUiStyle(root);
        ConfigUtils.readConfigBase(root, "Hotkeys", HOTKEYS);

        return true;
    }

    /** Adopt matching options from the donor config file. */
    private static void adoptMaterialHudSettings() {
        final File donor = new File(FabricLoader.getInstance().getConfigDir().toFile(), DONOR_FILE_NAME);

        if (!donor.exists() || !donor.isFile() || !donor.canRead()) {
            return;
        }

        final JsonElement element = JsonUtils.parseJsonFile(donor.toPath());

        if (element == null || !element.isJsonObject()) {
            return;
        }

        // Only the Options section is read; hotkeys are never taken from the donor file.
        ConfigUtils.readConfigBase(element.getAsJsonObject(), "Options", OPTIONS);
    }

    @Override
    public void save() {
        final File dir = FabricLoader.getInstance().getConfigDir().toFile();

        // When the config dir is missing and cannot be created, the save is silently skipped.
        if ((dir.exists() && dir.isDirectory()) || dir.mkdirs()) {
            final JsonObject root = new JsonObject();
            ConfigUtils.writeConfigBase(root, "Options", OPTIONS);
            ConfigUtils.writeConfigBase(root, "Hotkeys", HOTKEYS);
            root.addProperty("settings_revision", SETTINGS_REVISION);
            JsonUtils.writeJsonToFile(root, new File(dir, CONFIG_FILE_NAME).toPath());
        }
    }

    /** Older files stored a uiVanilla boolean instead of uiStyle; map it to style 1. */
    private static void migrateUiStyle(final JsonObject root) {
        final JsonObject options = root.has("Options") && root.get("Options").isJsonObject()
                ? root.getAsJsonObject("Options")
                : null;

        // Migrate only when Options holds no uiStyle and uiVanilla is a true primitive; false or
        // absent leaves the style as read.
        if (options == null || options.has("uiStyle") || !options.has("uiVanilla")
                || !options.get("uiVanilla").isJsonPrimitive() || !options.get("uiVanilla").getAsBoolean()) {
            return;
        }

        UI_STYLE.setIntegerValue(Style.LEVEL_VANILLA);
    }
}

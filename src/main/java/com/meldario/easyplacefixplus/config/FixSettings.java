/*
 * Describes the mod's settings as data for the shared UI engine, held in one eagerly created
 * singleton. The tab list is built on the first tabs() call and cached, and each option is bound
 * to a FixConfigs value. save() writes FixConfigs, then copies the easy-place options into the
 * namespace shared with the sibling mod and saves that mod's file. Gates are method references, so
 * they read the current config values each time they are called, not the values at build time.
 * status() raises a warning only while Litematica's own easy place mode is off.
 */
package com.meldario.easyplacefixplus.config;

import com.meldario.easyplacefixplus.core.GhostSupport;
import com.meldario.easyplacefixplus.shaded.ui.Model;
import com.meldario.easyplacefixplus.shaded.ui.Num;
import com.meldario.easyplacefixplus.shaded.ui.SettingsModel;
import com.meldario.easyplacefixplus.shaded.ui.SharedOptions;
import com.meldario.easyplacefixplus.shaded.ui.Strings;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Values;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.malilib.config.options.ConfigHotkey;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The EasyPlaceFixPlus mod's settings described as data for the shared UI engine: tabs, sections,
 * options and the gates that disable options whose parent feature is off.
 */
@Environment(EnvType.CLIENT)
public final class FixSettings implements SettingsModel
{
    /** Options namespace shared with the sibling mod's HUD. */
    private static final SharedOptions HUD_SHARED =
            SharedOptions.of("com.meldario.layerlist.compat.EasyPlaceBridge");

    /**
     * Serves as the namespace of ICON and as the value modId() returns, so changing it also
     * changes where the icon texture is looked up.
     */
    public static final String MOD_ID = "easyplacefixplus";
    /**
     * Also reaches maliModName() through MALI_MOD_NAME, so the UI engine and malilib show the same
     * name.
     */
    public static final String MOD_NAME = "Litematica EasyPlaceFixPlus";

    /** The name malilib shows for this mod. */
    public static final String MALI_MOD_NAME = MOD_NAME;

    /** The rail icon. */
    public static final Identifier ICON =
            Identifier.fromNamespaceAndPath(MOD_ID, "textures/gui/mod_icon.png");

    /**
     * Created when the class loads; with the private constructor, this is the only instance, and
     * GuiFixConfigs hands it to SettingsScreen.
     */
    private static final FixSettings INSTANCE = new FixSettings();

    /**
     * Stays null until tabs() first runs; after that it holds the one built list for the life of
     * the singleton.
     */
    @Nullable private List<Model.Tab> tabs;

    /**
     * Accent colour as a packed ARGB int.
     */
    private static final int UI_STYLE_ACCENT = 0xFFE0A030;

    private FixSettings() {}

    public static FixSettings getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String modName()
    {
        return MOD_NAME;
    }

    @Override
    public String modId()
    {
        return MOD_ID;
    }

    @Override
    public String maliModName()
    {
        return MALI_MOD_NAME;
    }

    @Override
    public Identifier icon()
    {
        return ICON;
    }

    @Override
    public List<Model.Tab> tabs()
    {
        // The list is built only once. The note key picked by HUD_SHARED.present() inside
        // buildTabs is therefore fixed at the first call, even if the shared namespace appears
        // later.
        if (this.tabs == null)
            this.tabs = buildTabs();

        return this.tabs;
    }

    @Override
    public void save()
    {
        // Writes this mod's own config file first; the shared-namespace steps below do not replace
        // that save.
        new FixConfigs().save();

        // also push the easy-place options to the shared namespace and save the sibling's file
        HUD_SHARED.push(FixConfigs.EP_OPTIONS);
        // Runs after push, so the sibling's file is written once the easy-place values have been
        // copied into the shared namespace.
        HUD_SHARED.saveSibling();
    }

    @Override
    public void resetAll()
    {
        // Delegates entirely to FixDefaults; nothing is saved here.
        FixDefaults.resetEverything();
    }

    @Override
    @Nullable
    public Model.Status status()
    {
        // Checks Litematica's own easy place switch, not this mod's EP_ENABLED. With Litematica's
        // mode off, a warning is returned even when every fix here is enabled.
        if (!Configs.Generic.EASY_PLACE_MODE.getBooleanValue())
        {
            // The text resolves to the key "easyplacefixplus.ui.status.litematica_off" through
            // text(); the two trailing nulls are passed through unchanged.
            return new Model.Status(text("status.litematica_off"), Ui.C_WARN, null, null);
        }

        // With easy place mode on, no status is returned.
        return null;
    }

    // ------------------------------------------------------------------------ layout

    private static List<Model.Tab> buildTabs()
    {
        // Sections and options go into the list in the order written below.
        List<Model.Tab> tabs = new ArrayList<>();

        // In the easy place tab, only a few options carry no gate: uiStyle, the master
        // easyPlaceFix toggle and the two strict toggles. These stay editable while the fix is
        // off, and the strict toggles get the warning swatch instead of a gate. Options marked
        // child() sit under easyPlaceFix or the dig guard and use easyPlaceGate or digGuardGate.
        // The ghost support section depends only on hudGate, not on EP_ENABLED.
        tabs.add(new Model.Tab("easyplacefixplus.gui.tab_easy_place")
                .add(new Model.Section("easyplacefixplus.section.ui_style")
                        .note("easyplacefixplus.section.ui_style.note")
                        .accent(UI_STYLE_ACCENT)
                        .add(Model.Option.choice("uiStyle",
                                Values.choice(FixConfigs.UI_STYLE, Style.LEVEL_KEYS))),

                        new Model.Section("easyplacefixplus.section.easy_place_fixes")
                                // the note key differs depending on whether the shared namespace is present
                                .note("easyplacefixplus.section.easy_place_fixes"
                                        + (HUD_SHARED.present() ? ".note_shared" : ".note"))
                                .add(Model.Option.toggle("easyPlaceFix", Values.of(FixConfigs.EP_ENABLED)),
                                        Model.Option.toggle("easyPlaceSkipWrongState",
                                                Values.of(FixConfigs.EP_SKIP_WRONG)).child().gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceOnlySchematic",
                                                Values.of(FixConfigs.EP_ONLY_SCHEMATIC)).child().gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceGiveUpRefused",
                                                Values.of(FixConfigs.EP_GIVE_UP_REFUSED)).child().gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceStrictSchematic",
                                                Values.of(FixConfigs.EP_STRICT_SCHEMATIC)).swatch(() -> Ui.C_WARN),
                                        Model.Option.toggle("easyPlaceStrictBlock",
                                                Values.of(FixConfigs.EP_STRICT_BLOCK)).swatch(() -> Ui.C_WARN)),

                        new Model.Section("easyplacefixplus.section.easy_place_tools")
                                .note("easyplacefixplus.section.easy_place_tools.note")
                                .add(Model.Option.toggle("easyPlaceFixLit",
                                                Values.of(FixConfigs.EP_FIX_LIT)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceFixWaterlogged",
                                                Values.of(FixConfigs.EP_FIX_WATERLOGGED)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceStripLogs",
                                                Values.of(FixConfigs.EP_STRIP_LOGS)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceFinishTools",
                                                Values.of(FixConfigs.EP_FINISH_TOOLS)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceFixFilling",
                                                Values.of(FixConfigs.EP_FIX_FILLING)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceReplaceSoil",
                                                Values.of(FixConfigs.EP_REPLACE_SOIL)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceDirtForGrass",
                                                Values.of(FixConfigs.EP_DIRT_FOR_GRASS)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceEntities",
                                                Values.of(FixConfigs.EP_ENTITIES)).gate(FixSettings::easyPlaceGate)),

                        new Model.Section("easyplacefixplus.section.easy_place_digging")
                                .note("easyplacefixplus.section.easy_place_digging.note")
                                .add(Model.Option.toggle("easyPlaceDigGuard", Values.of(FixConfigs.EP_DIG_GUARD)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceDigGuardOutside", Values.of(FixConfigs.EP_DIG_GUARD_OUTSIDE)).child().gate(FixSettings::digGuardGate),
                                        Model.Option.toggle("easyPlaceDigGuardCorrect", Values.of(FixConfigs.EP_DIG_GUARD_CORRECT)).child().gate(FixSettings::digGuardGate),
                                        Model.Option.toggle("easyPlaceDigGuardEasyPlaceOnly", Values.of(FixConfigs.EP_DIG_GUARD_EP_ONLY)).child().gate(FixSettings::digGuardGate),
                                        Model.Option.toggle("easyPlaceAutoTool", Values.of(FixConfigs.EP_AUTO_TOOL)).gate(FixSettings::easyPlaceGate)),

                    // available only when ghost support is present
                    new Model.Section("easyplacefixplus.section.ghost_support")
                        .note("easyplacefixplus.section.ghost_support.note")
                            .add(Model.Option.toggle("ghostHideUnsupported", Values.of(FixConfigs.GHOST_HIDE_UNSUPPORTED)).gate(FixSettings::hudGate),
                                Model.Option.toggle("ghostSupportFromLayers", Values.of(FixConfigs.GHOST_SUPPORT_FROM_LAYERS)).gate(FixSettings::hudGate)),

                        new Model.Section("easyplacefixplus.section.placement")
                                .add(Model.Option.toggle("easyPlaceOpenContainers", Values.of(FixConfigs.EP_OPEN_CONTAINERS)).gate(FixSettings::easyPlaceGate)),

                        new Model.Section("easyplacefixplus.section.easy_place_server")
                                .note("easyplacefixplus.section.easy_place_server.note")
                                .add(Model.Option.integer("easyPlaceBlocksPerSecond", Values.of(FixConfigs.EP_PLACE_RATE), Num.Scale.LINEAR).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceJitter", Values.of(FixConfigs.EP_JITTER)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceNoTurn", Values.of(FixConfigs.EP_NO_TURN)).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceVanillaServer", Values.of(FixConfigs.EP_PLAIN_HITS)).gate(FixSettings::easyPlaceGate)),

                        new Model.Section("easyplacefixplus.section.easy_place_timings")
                                .add(Model.Option.integer("easyPlaceConfirmWindow", Values.of(FixConfigs.EP_CONFIRM_WINDOW), Num.Scale.LINEAR).gate(FixSettings::easyPlaceGate),
                                        Model.Option.integer("easyPlaceAutomationWindow", Values.of(FixConfigs.EP_AUTOMATION_WINDOW), Num.Scale.LINEAR).gate(FixSettings::easyPlaceGate),
                                        Model.Option.toggle("easyPlaceDebug", Values.of(FixConfigs.EP_DEBUG)).gate(FixSettings::easyPlaceGate))));

        // In the hotkeys tab, every entry is built through key(), so each one edits a
        // ConfigHotkey. chatMessages has no gate, so it stays editable whatever else is switched
        // off.
        tabs.add(new Model.Tab("easyplacefixplus.gui.tab_hotkeys")
                .add(new Model.Section("easyplacefixplus.section.keys")
                                .note("easyplacefixplus.section.keys.note")
                                .add(key("toggleFix", FixConfigs.TOGGLE_FIX),
                                        key("toggleStrictSchematic",
                                                FixConfigs.TOGGLE_STRICT_SCHEMATIC).swatch(() -> Ui.C_WARN),
                                        key("toggleDigGuard", FixConfigs.TOGGLE_DIG_GUARD),
                                        key("openSettings", FixConfigs.OPEN_SETTINGS)),
                        new Model.Section("easyplacefixplus.section.messages")
                                .add(Model.Option.toggle("chatMessages", Values.of(FixConfigs.CHAT_MESSAGES)))));

        // Returns the mutable list that tabs() caches in the field.
        return tabs;
    }

    private static Model.Option key(String name, ConfigHotkey config)
    {
        // The same ConfigHotkey is passed twice: once wrapped as the option's value, and once as
        // the keybind source through Values.keybind.
        return Model.Option.keybind(name, Values.of(config), Values.keybind(config));
    }

    // ------------------------------------------------------------------------ gate predicates
    // A null reason means the option is available.

    @Nullable
    private static Model.Reason easyPlaceGate()
    {
        // With EP_ENABLED true, this returns null and the option is available. Otherwise it builds
        // a reason from "easyplacefixplus.ui.gate.easy_place_off"; the false flag is passed
        // through as is.
        return FixConfigs.EP_ENABLED.getBooleanValue() ? null
                : new Model.Reason(FixSettings.text("gate.easy_place_off"), false);
    }

    /**
     * Gate for the dig guard's sub-options: the easy place fix must be on, then the guard itself.
     * The reason names the first cause that applies.
     */
    @Nullable
    private static Model.Reason digGuardGate()
    {
        // The easy place check runs first. For example, with EP_ENABLED false and EP_DIG_GUARD
        // false, the returned reason is the easy_place_off one, not dig_guard_off.
        Model.Reason off = easyPlaceGate();
        if (off != null) return off;
        // Reached only with EP_ENABLED true, so this reason appears only when the fix is on but
        // the guard is off.
        if (!FixConfigs.EP_DIG_GUARD.getBooleanValue())
            return new Model.Reason(FixSettings.text("gate.dig_guard_off"), false);
        // Both switches are on, so the sub-options are available.
        return null;
    }

    /** The ghost support options are live only when {@code GhostSupport.HERE} is set. */
    @Nullable
    private static Model.Reason hudGate()
    {
        // Reads the static GhostSupport.HERE on every call. Unlike the other gates, it ignores all
        // FixConfigs values, including EP_ENABLED.
        return GhostSupport.HERE ? null
                : new Model.Reason(FixSettings.text("gate.material_hud"), false);
    }

    /** Translated string via the shared service. */
    private static String text(String suffix)
    {
        // Prefixes every suffix with "easyplacefixplus.ui."; for example,
        // text("gate.dig_guard_off") looks up "easyplacefixplus.ui.gate.dig_guard_off".
        return Strings.plain("easyplacefixplus.ui." + suffix);
    }
}

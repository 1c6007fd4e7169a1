package com.meldario.easyplacefixplus.shaded.ui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * What the shared settings UI needs from a host mod: brand strings, the tabs,
 * the header buttons, and the optional hooks. Translation keys follow
 * {@code modid.config.<key>.name} and {@code .tooltip}.
 */
@Environment(EnvType.CLIENT)
public interface SettingsModel
{
    // ---------------------------------------------------------------- branding

    /** Human-readable mod name. */
    String modName();

    /** Mod id, the prefix of translation keys. */
    String modId();

    /**
     * Name used alongside MaLiLib; no default, so every host must supply it.
     */
    String maliModName();

    // ----------------------------------------------------------------- content

    /** The tabs, in display order. */
    List<Model.Tab> tabs();

    /** Buttons on the settings-screen header. Default none. */
    default List<Model.HeaderButton> headerButtons() { return List.of(); }

    /** The header icon, or {@code null}. */
    @Nullable default Identifier icon() { return null; }

    /** An optional status chip in the header, or {@code null}. */
    @Nullable default Model.Status status() { return null; }

    /** An optional fullscreen toggle, or {@code null}. */
    @Nullable default Values.Bool fullscreen() { return null; }

    // ----------------------------------------------------------------- actions

    void save();

    /** Resets every option on every tab. */
    void resetAll();

    /** {@code <modid>.config.<key>.name}. */
    default String nameKey(final String key) { return modId() + ".config." + key + ".name"; }

    /** {@code <modid>.config.<key>.tooltip}. */
    default String tooltipKey(final String key) { return modId() + ".config." + key + ".tooltip"; }
}

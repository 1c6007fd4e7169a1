package com.meldario.easyplacefixplus.shaded.ui;

import com.mojang.blaze3d.platform.InputConstants;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.hotkeys.IHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeybindCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Keybind conflicts of a group's options: among the options themselves (hard), and with
 * other mods' keybinds or vanilla key mappings (soft).
 */
@Environment(EnvType.CLIENT)
public final class Conflicts {

    /** A conflict on one option: {@code optionKey} is the other option of the same group, or null
     * for an external keybind (another mod / vanilla) with no local option to jump to. */
    public record Hit(@Nullable String optionKey, String label, boolean hard) {
    }

    /**
     * One Hit per option: a hard conflict is stored first, and soft ones are only looked for on
     * options that have none.
     */
    private final Map<String, Hit> byOption = new HashMap<>();

    private Conflicts() {
    }

    /** The conflict on an option, or null when it has none. */
    public @Nullable Hit get(String optionKey) {
        return byOption.get(optionKey);
    }

    /** Whether no conflict exists. */
    public boolean isEmpty() {
        return byOption.isEmpty();
    }

    /**
     * Computes the conflicts of {@code options} (this group), flagging each on both sides.
     * Keybind categories of {@code ownModName} are skipped in the scan of other mods' keybinds.
     */
    public static Conflicts scan(List<Model.Option> options, Function<String, String> nameOf, String ownModName) {
        Conflicts result = new Conflicts();
        for (int i = 0; i < options.size(); i++) {
            Model.Option first = options.get(i);
            List<Integer> keysA = keysOf(first);
            // Unbound options never conflict, so two empty bindings are not reported against each
            // other.
            if (keysA.isEmpty()) continue;
            for (int j = 0; j < options.size(); j++) {
                if (i == j) continue;
                Model.Option second = options.get(j);
                // Compares the whole key list in order, so a combination matches only the same
                // keys in the same order. Only the first match is kept for each option; the pair
                // is still flagged on both sides because the outer loop reaches the other option
                // too.
                if (keysA.equals(keysOf(second))) {
                    result.byOption.put(first.key, new Hit(second.key, Strings.t("conflict.hard", nameOf.apply(second.key)), true));
                    break;
                }
            }
        }
        // Soft conflicts: the same keys bound by another mod or by vanilla.
        for (Model.Option option : options) {
            if (result.byOption.containsKey(option.key)) continue;
            List<Integer> keys = keysOf(option);
            if (keys.isEmpty()) continue;
            Hit soft = findSoft(option, keys, ownModName);
            if (soft != null) result.byOption.put(option.key, soft);
        }
        return result;
    }

    /**
     * Another binding on exactly these keys among other mods' keybinds, then, for a single
     * key, among vanilla's key mappings.
     */
    private static @Nullable Hit findSoft(Model.Option option, List<Integer> keys, String ownModName) {
        try {
            for (KeybindCategory category : InputEventHandler.getKeybindManager().getKeybindCategories()) {
                if (ownModName.equals(category.getModName())) continue; // own mod's keybinds are skipped
                for (IHotkey hotkey : category.getHotkeys()) {
                    IKeybind other = hotkey.getKeybind();
                    // Identity comparison skips the option's own keybind when it is also
                    // registered under a category that is not skipped.
                    if (other == option.keybind) continue; // the option's own keybind
                    if (keys.equals(other.getKeys())) {
                        return new Hit(null, Strings.t("conflict.soft", category.getModName(), prettyName(hotkey)), false);
                    }
                }
            }
        } catch (LinkageError | RuntimeException ignored) {
            // keybind registry unavailable: skip
        }
        // Vanilla mappings hold a single key, so combinations and negative codes are not looked
        // up.
        if (keys.size() != 1 || keys.getFirst() < 0) return null;
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.options == null) return null;
            // Uses the first InputConstants type and compares by the key's name against each
            // mapping's saved string.
            String key = InputConstants.Type.values()[0].getOrCreate(keys.getFirst()).getName();
            for (KeyMapping mapping : mc.options.keyMappings) {
                if (!mapping.isUnbound() && key.equals(mapping.saveString())) {
                    return new Hit(null, Strings.t("conflict.soft", Strings.t("vanilla"), Strings.plain(mapping.getName())), false);
                }
            }
        } catch (LinkageError | RuntimeException ignored) {
            // key mappings unavailable
        }
        return null;
    }

    /** A keybind's own readable name (translated when available, else its raw name). */
    private static String prettyName(IHotkey hotkey) {
        String translated = hotkey.getTranslatedName();
        return translated != null && !translated.isEmpty() ? translated : hotkey.getName();
    }

    private static List<Integer> keysOf(Model.Option option) {
        if (option.keybind == null) return List.of();
        List<Integer> keys = option.keybind.getKeys();
        // Copied so that later changes to the keybind's list cannot alter the lists being
        // compared.
        return keys == null ? List.of() : new ArrayList<>(keys);
    }
}

package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.gui.interfaces.IConfigGuiAllTab;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Placement of addon tab buttons after the native tabs on Litematica's config screen tab row.
 */
@Environment(EnvType.CLIENT)
public final class LitematicaSlots {
    /** Row geometry shared with Litematica's top tab row: y, height, gap, margin. */
    public static final int TAB_ROW_Y = 26;
    public static final int TAB_H = 20;
    public static final int TAB_GAP = 2;
    public static final int SCREEN_MARGIN = 10;
    /** Width assumed for an addon tab whose label is missing, see {@link #slotWidth}. */
    public static final int RESERVED_W = 78;
    public static final int ICON_SIZE = 16;
    public static final int ICON_PAD = 3;
    /** Extra width beside the icon. */
    public static final int ICON_GAP = 16;
    /** Square width when a slot collapses to its icon. */
    public static final int COMPACT_W = 20;
    /** Addons whose tabs draw no icon, just the label. */
    private static final Set<String> ICONLESS = Set.of();

    /** Memoized {@code useAllTab} lookup: see {@link #useAllTab}. */
    private static Class<?> cachedOwner;
    private static Method cachedMethod;

    private LitematicaSlots() {
    }

    /** Width MaLiLib gives an auto-sized button ({@code -1}) with {@code label} at the tab height. */
    public static int autoWidth(String label) {
        // Builds a throwaway button only to read the width MaLiLib would give it.
        return new ButtonGeneric(0, 0, -1, TAB_H, label).getWidth();
    }

    /** Litematica's config tab labels in order, the ALL tab only when {@code withAllTab}. */
    public static List<String> configTabLabels(boolean withAllTab) {
        List<String> labels = new ArrayList<>();
        for (GuiConfigs.ConfigGuiTab tab : GuiConfigs.ConfigGuiTab.values()) {
            if (!withAllTab && tab == GuiConfigs.ConfigGuiTab.ALL) continue;
            labels.add(tab.getDisplayName());
        }
        return labels;
    }

    /**
     * Whether the screen shows Litematica's ALL tab, via {@link IConfigGuiAllTab} or else a
     * reflective {@code useAllTab()}. Unknown counts as absent.
     */
    public static boolean hasAllTab(Object screen) {
        if (screen instanceof IConfigGuiAllTab tabbed) return tabbed.useAllTab();
        Boolean own = useAllTab(screen);
        return own != null && own;
    }

    /**
     * {@code useAllTab()} on the screen, via reflection, with the method lookup memoized for
     * the last screen class.
     */
    private static @Nullable Boolean useAllTab(Object screen) {
        Class<?> owner = screen.getClass();
        // Only one class is cached, so alternating between two screen classes repeats the lookup
        // each time.
        if (owner != cachedOwner) {
            cachedOwner = owner;
            cachedMethod = findUseAllTab(owner);
        }
        Method method = cachedMethod;
        if (method == null) return null;
        try {
            // A result that is not a Boolean, including null, is treated as unknown.
            return method.invoke(screen) instanceof Boolean flag ? flag : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null; // unknown counts as absent
        }
    }

    /**
     * A boolean {@code useAllTab()} declared in {@code owner} or a superclass, made accessible;
     * {@code null} when the screen has no such method.
     */
    private static @Nullable Method findUseAllTab(Class<?> owner) {
        for (Class<?> cls = owner; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod("useAllTab");
                // A useAllTab with another return type is skipped, and the search goes on in the
                // superclass.
                if (method.getReturnType() != boolean.class && method.getReturnType() != Boolean.class) {
                    continue;
                }
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | LinkageError | RuntimeException ignored) {
                // keep walking: the method may be found higher up the hierarchy
            }
        }
        return null;
    }

    /** Shorthand for a tab button without an icon: see the overload below. */
    public static ButtonGeneric addonTabButton(GuiBase screen, String label, boolean withAllTab, String[] order, String selfModId) {
        return addonTabButton(screen, label, null, withAllTab, order, selfModId);
    }

    /**
     * Places {@code selfModId}'s tab button in its slot of {@code order} after the native tabs.
     * When the present addon tabs do not fit, they collapse to their icons; when the button
     * still does not fit, it moves to the row below.
     */
    public static ButtonGeneric addonTabButton(GuiBase screen, String label, @Nullable Identifier icon, boolean withAllTab, String[] order, String selfModId) {
        int rowEnd = tabRowEnd(configTabLabels(withAllTab));
        List<String> present = presentAddons(order, selfModId);
        // selfModId is always in present, so -1 would only arise if it were not; max(0) guards
        // that case.
        int index = Math.max(0, present.indexOf(selfModId));
        int limit = screen.width - SCREEN_MARGIN;
        // Compact is decided from the full-width total of all present addons, so every addon's
        // button collapses or none does.
        boolean compact = rowEnd + slotSpan(present, 0, present.size(), false) > limit;
        // An icon-less tab never collapses, which matches slotWidth treating iconless addons as
        // full width.
        int width = compact && icon != null ? COMPACT_W : autoWidth(label) + (icon == null ? 0 : ICON_SIZE + ICON_GAP);
        int before = slotSpan(present, 0, index, compact);
        int after = slotSpan(present, index + 1, present.size(), compact);
        boolean sameRow = rowEnd + before + width + after <= limit;
        // Slides left so the tabs after this one still fit before limit, but never past
        // SCREEN_MARGIN. On the second row, x starts at the margin plus the width of the earlier
        // slots.
        int x = Math.max(SCREEN_MARGIN, Math.min((sameRow ? rowEnd : SCREEN_MARGIN) + before, limit - width - after));
        int y = sameRow ? TAB_ROW_Y : TAB_ROW_Y + TAB_H + TAB_GAP;
        if (icon == null) return new ButtonGeneric(x, y, width, TAB_H, label);
        return compact
                ? new IconButton(x, y, width, TAB_H, "", icon, label)
                : new IconButton(x, y, width, TAB_H, label, icon);
    }

    /** A button with an icon: at the left edge beside its label, or centered with the label as hover text. */
    private static final class IconButton extends ButtonGeneric {
        private final Identifier icon;
        private final boolean centered;

        private IconButton(int x, int y, int width, int height, String label, Identifier icon) {
            super(x, y, width, height, label);
            this.icon = icon;
            centered = false;
        }

        private IconButton(int x, int y, int width, int height, String label, Identifier icon, String hoverText) {
            super(x, y, width, height, label, hoverText);
            this.icon = icon;
            centered = true;
        }

        @Override
        public void render(GuiContext ctx, int mouseX, int mouseY, boolean selected) {
            super.render(ctx, mouseX, mouseY, selected);
            Paint.texture(ctx, icon, x + (centered ? (width - ICON_SIZE) / 2 : ICON_PAD), y + (height - ICON_SIZE) / 2, ICON_SIZE);
        }
    }

    /** The x just past the last native tab, assuming they all sit on one row. */
    public static int tabRowEnd(List<String> nativeLabels) {
        int x = SCREEN_MARGIN;
        // Each tab adds its width plus one gap, so the result already includes a trailing gap
        // before the first addon tab.
        for (String label : nativeLabels) x += autoWidth(label) + TAB_GAP;
        return x;
    }

    /**
     * An addon tab's width, from its own {@code <modid>.gui.litematica_button} translation plus
     * room for its icon. Compact mode uses the icon-only square, except for iconless addons.
     * Falls back to {@link #RESERVED_W} when the translation is missing.
     */
    public static int slotWidth(String modId, boolean compact) {
        boolean iconless = ICONLESS.contains(modId);
        if (compact && !iconless) return COMPACT_W;
        // A null fallback makes a missing translation show up as null instead of as the key
        // string.
        String label = StringUtils.getTranslatedOrFallback(modId + ".gui.litematica_button", null);
        if (label == null) return RESERVED_W;
        return autoWidth(label) + (iconless ? 0 : ICON_SIZE + ICON_GAP);
    }

    /** The addons that are loaded ({@code selfModId} always counts as one), in {@code order}. */
    public static List<String> presentAddons(String[] order, String selfModId) {
        List<String> present = new ArrayList<>();
        for (String modId : order) {
            // Only mods in order are kept, in that order; duplicates in order are kept too.
            if (modId.equals(selfModId) || FabricLoader.getInstance().isModLoaded(modId)) present.add(modId);
        }
        if (!present.contains(selfModId)) present.add(selfModId); // appended when missing from order
        return present;
    }

    /** The combined width of the {@code from..to} slots, one gap each. */
    public static int slotSpan(List<String> present, int from, int to, boolean compact) {
        int span = 0;
        for (int i = from; i < to; i++) span += slotWidth(present.get(i), compact) + TAB_GAP;
        return span;
    }
}

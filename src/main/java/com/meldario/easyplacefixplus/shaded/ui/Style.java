package com.meldario.easyplacefixplus.shaded.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The user-selected widget style: the built-in Aell style (default) or the
 * {@code vanilla} effect, which draws un-rounded corners, forces drop shadows
 * and remaps the UI palette onto vanilla colors.
 *
 * <p>All effect state lives here so the widget layer stays pure: it queries
 * {@code vanilla()} / {@code vanillaPlus()} and applies the effect. Until a
 * source is bound the flags stay {@code false}, so {@link #radius} /
 * {@link #shadow} pass values through unchanged and {@link #color} is a
 * pass-through.</p>
 */
@Environment(EnvType.CLIENT)
public final class Style
{
    private Style()
    {
    }

    // The supplier is ALWAYS held non-null: absent a binding it yields the neutral
    // default (false), so callers never null-guard.
    private static java.util.function.BooleanSupplier vanilla = () -> false;
    private static java.util.function.BooleanSupplier vanillaPlus = () -> false;

    // Vanilla palette colors (0xAARRGGBB).
    public static final int V_WHITE = 0xFFFFFFFF;
    public static final int V_HOVER = 0xFFFFFFA0;
    public static final int V_GRAY = 0xFFA0A0A0;
    public static final int V_DARK_GRAY = 0xFF707070;
    public static final int V_YELLOW = 0xFFFFFF55;
    public static final int V_GOLD = 0xFFFFAA00;
    public static final int V_GREEN = 0xFF55FF55;
    public static final int V_RED = 0xFFFF5555;
    public static final int V_AQUA = 0xFF55FFFF;
    public static final int V_PURPLE = 0xFFFF55FF;
    public static final int V_SELECT_FILL = 0xFF000000;
    public static final int V_SELECT_EDGE = 0xFFFFFFFF;
    public static final int V_SELECT_IDLE = 0xFF808080;
    public static final int V_PANEL = 0xC0000000;

    /** Bind a "the user picked the vanilla effect" source (call once, from init). */
    public static void vanillaWhen(java.util.function.BooleanSupplier source)
    {
        vanilla = source != null ? source : () -> false;
    }

    /** Whether the full vanilla effect is active. */
    public static boolean vanilla()
    {
        return vanilla.getAsBoolean();
    }

    /** Bind a "the user picked the vanilla plus tier" source (call once, from init). */
    public static void vanillaPlusWhen(java.util.function.BooleanSupplier source)
    {
        vanillaPlus = source != null ? source : () -> false;
    }

    /** Whether the plus tier is active; implies {@link #vanilla()}. */
    public static boolean vanillaPlus()
    {
        // The plus tier only counts while vanilla is on, so a bound plus source that reads true
        // still yields false when vanilla() is false.
        return vanilla() && vanillaPlus.getAsBoolean();
    }

    // ---- theme style levels -------------------------------------------------

    /** Theme style: the built-in Aell look. */
    public static final int LEVEL_AELL = 0;
    /** Theme style: the vanilla look. */
    public static final int LEVEL_VANILLA = 1;
    /** Theme style: the vanilla look with the plus tier. */
    public static final int LEVEL_VANILLA_PLUS = 2;

    /** Translation keys for the theme-style pickers, indexed by level. */
    public static final String[] LEVEL_KEYS = {
            "aellui.style.aell", "aellui.style.vanilla", "aellui.style.vanilla_plus"
    };

    private static java.util.function.IntSupplier materialHudLevel;
    private static java.util.function.BooleanSupplier materialHud;

    /**
     * Bind this mod's own theme-style source. When it is {@link #LEVEL_AELL} and
     * {@code followMaterialHud} is set, the level reported by the LayerList API
     * is used instead. Call once from init.
     *
     * @param own               this mod's own theme style
     * @param followMaterialHud whether to fall back to the LayerList API's level
     */
    public static void levelWhen(java.util.function.IntSupplier own, boolean followMaterialHud)
    {
        // The hud supplier is resolved once at bind time; with followMaterialHud false it is a
        // constant 0, which is LEVEL_AELL.
        java.util.function.IntSupplier hud = followMaterialHud ? materialHudLevel() : () -> LEVEL_AELL;
        java.util.function.IntSupplier level = () -> {
            int mine = own.getAsInt();

            // A non-default own level always wins; only LEVEL_AELL (0) defers to the LayerList
            // level, so picking Aell here cannot override a vanilla level coming from there.
            return mine != LEVEL_AELL ? mine : hud.getAsInt();
        };

        // Levels 1 and 2 both turn vanilla on, and only level 2 turns plus on; a level above 2
        // counts as vanilla without plus.
        vanillaWhen(() -> level.getAsInt() >= LEVEL_VANILLA);
        vanillaPlusWhen(() -> level.getAsInt() == LEVEL_VANILLA_PLUS);
    }

    /**
     * The LayerList API's style level, bound reflectively so it is safe when the
     * dependency is absent (then always {@link #LEVEL_AELL}).
     */
    public static java.util.function.IntSupplier materialHudLevel()
    {
        // The lookup runs once and the result is cached, including the fallback when the class is
        // absent, so later calls do not retry.
        if (materialHudLevel == null)
        {
            java.util.function.IntSupplier found = () -> LEVEL_AELL;

            try
            {
                java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles
                        .publicLookup()
                        .findStatic(Class.forName("com.meldario.layerlist.api.LayerListApi"),
                                "uiStyle",
                                java.lang.invoke.MethodType.methodType(int.class));

                found = () -> {
                    try
                    {
                        // invokeExact needs the cast to match the handle's exact type, int with no
                        // arguments; a different cast throws at call time and falls back to
                        // LEVEL_AELL.
                        return (int) handle.invokeExact();
                    }
                    catch (Throwable t)
                    {
                        // Any failure during the call degrades to the Aell level instead of
                        // propagating into rendering.
                        return LEVEL_AELL;
                    }
                };
            }
            catch (ReflectiveOperationException | LinkageError ignored)
            {
                // The API is not available: AELL only.
            }

            materialHudLevel = found;
        }

        return materialHudLevel;
    }

    /**
     * The LayerList API's vanilla-style flag, bound reflectively so it is safe
     * when the dependency is absent (then always false).
     */
    public static java.util.function.BooleanSupplier materialHud()
    {
        // Cached after the first lookup, like materialHudLevel.
        if (materialHud == null)
        {
            java.util.function.BooleanSupplier found = () -> false;

            try
            {
                java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles
                        .publicLookup()
                        .findStatic(Class.forName("com.meldario.layerlist.api.LayerListApi"),
                                "isVanillaStyle",
                                java.lang.invoke.MethodType.methodType(boolean.class));

                found = () -> {
                    try
                    {
                        // The boolean cast must match the handle type exactly for invokeExact; a
                        // failed call reads as false.
                        return (boolean) handle.invokeExact();
                    }
                    catch (Throwable t)
                    {
                        return false;
                    }
                };
            }
            catch (ReflectiveOperationException | LinkageError ignored)
            {
                // The API is not available: the flag stays off.
            }

            materialHud = found;
        }

        return materialHud;
    }

    // ---- shade resolution ---------------------------------------------------------------

    /** The corner radius to render: 0 under vanilla, the requested radius otherwise. Two-state. */
    public static int radius(int radius)
    {
        return vanilla() ? 0 : radius;
    }

    /** Whether the drop shadow is drawn: forced on under vanilla, else the requested value. */
    public static boolean shadow(boolean shadow)
    {
        return shadow || vanilla();
    }

    /**
     * Under vanilla, flattens the panel plates ({@link #isPanelRgb}) to black with
     * their alpha capped at {@link #PANEL_ALPHA_MAX}, and maps known palette colors
     * onto vanilla colors keeping their alpha; unknown colors pass through. A no-op
     * when vanilla is off.
     */
    public static int color(int argb)
    {
        if (!vanilla())
        {
            return argb;
        }

        // The unsigned shift keeps alpha in 0..255; a signed shift would make alphas of 128 and
        // above negative.
        int a = argb >>> 24;
        int rgb = argb & 0x00FFFFFF;

        if (isPanelRgb(rgb))
        {
            // The RGB drops to 0, leaving pure black, and alpha is capped: an alpha of 0xF0
            // becomes 0xC0, while 0x80 stays 0x80.
            return Math.min(a, PANEL_ALPHA_MAX) << 24;
        }

        int mapped = vanillaRgb(rgb);

        // -1 is safe as the "unmapped" marker because every mapped value fits in 24 bits and is
        // never negative.
        return mapped < 0 ? argb : a << 24 | mapped;
    }

    /** Whether {@code rgb} is one of the panel-plate tints the remap flattens. */
    public static boolean isPanelRgb(int rgb)
    {
        return switch (rgb)
        {
            case 0x101012, 0x121215,
                 0x1A1A20, 0x1B1B1F -> true;
            default -> false;
        };
    }

    /**
     * Whether {@code argb} is an at least half-opaque panel plate.
     */
    public static boolean isPanel(int argb)
    {
        // An alpha of 128 (0x80) or more counts as at least half-opaque; a matching tint below
        // that is not treated as a panel.
        return argb >>> 24 >= 128 && isPanelRgb(argb & 0x00FFFFFF);
    }

    /**
     * Same alpha as V_PANEL, so flattened plates match the vanilla panel opacity.
     */
    private static final int PANEL_ALPHA_MAX = 0xC0;

    /** Palette colors subject to the vanilla remap, by packed RGB (alpha dropped); -1 when unmapped. */
    private static int vanillaRgb(int rgb)
    {
        // Keys are the Ui palette RGBs; several shades can fold onto one vanilla color, as both
        // greens do onto 0x55FF55.
        return switch (rgb)
        {
            case 0x4ADE80, 0x57C97A -> 0x55FF55;
            // The accent blue maps to the vanilla hover yellow, not to a blue.
            case 0x4FA3FF -> 0xFFFFA0;
            case 0x55555F -> 0x555555;
            case 0x67E8F9 -> 0x55FFFF;
            case 0x6E6E7A -> 0x707070;
            case 0x787885 -> 0x808080;
            case 0x7AA8F5 -> 0xFFFFFF;
            case 0x9A9AA6 -> 0xA0A0A0;
            case 0x9B7FE0 -> 0xFF55FF;
            case 0xE05B4A, 0xF87171 -> 0xFF5555;
            case 0xE0902E, 0xE0A030, 0xF5C451, 0xFB923C -> 0xFFAA00;
            case 0xE0B341, 0xFACC15 -> 0xFFFF55;
            case 0xE8E8EC -> 0xFFFFFF;

            default -> -1;
        };
    }
}

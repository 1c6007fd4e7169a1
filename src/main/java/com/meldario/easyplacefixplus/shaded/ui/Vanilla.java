package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;

/**
 * The vanilla-2D rendering layer: draws widgets, panels and notifications with
 * the stock GUI sprites and textures when {@link Style#vanilla()} is on.
 *
 * <p>Callers only ask "draw a button at this rect" and never see a texture.
 * Panel and separator textures come in a menu and an in-world variant;
 * {@link #inWorld()} chooses which one is used.
 */
@Environment(EnvType.CLIENT)
public final class Vanilla {
    private Vanilla() {
    }

    /**
     * Sprite ids resolve against the GUI sprite atlas, so the path carries no "textures/" prefix
     * or extension; compare texture() below, which builds a full file path for plain blits.
     */
    private static Identifier sprite(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    /**
     * Panel tiles are blitted as whole textures rather than atlas sprites, so they need the full
     * "textures/gui/<name>.png" path.
     */
    private static Identifier texture(String name) {
        return Identifier.withDefaultNamespace("textures/gui/" + name + ".png");
    }

    //#region sprites

    // --- Widgets ------------------------------------------------------------
    public static final Identifier BUTTON = sprite("widget/button");
    public static final Identifier BUTTON_HIGHLIGHTED = sprite("widget/button_highlighted");
    public static final Identifier BUTTON_DISABLED = sprite("widget/button_disabled");
    public static final Identifier FIELD = sprite("widget/text_field");
    public static final Identifier FIELD_HIGHLIGHTED = sprite("widget/text_field_highlighted");

    // Slider track and its drag handle.
    public static final Identifier SLIDER = sprite("widget/slider");
    public static final Identifier SLIDER_HIGHLIGHTED = sprite("widget/slider_highlighted");
    public static final Identifier HANDLE = sprite("widget/slider_handle");
    public static final Identifier HANDLE_HIGHLIGHTED = sprite("widget/slider_handle_highlighted");

    public static final Identifier CHECKBOX = sprite("widget/checkbox");
    public static final Identifier CHECKBOX_HIGHLIGHTED = sprite("widget/checkbox_highlighted");
    public static final Identifier CHECKBOX_SELECTED = sprite("widget/checkbox_selected");
    public static final Identifier CHECKBOX_SELECTED_HIGHLIGHTED = sprite("widget/checkbox_selected_highlighted");

    public static final Identifier SCROLLER = sprite("widget/scroller");
    public static final Identifier SCROLLER_BACKGROUND = sprite("widget/scroller_background");

    public static final Identifier TAB = sprite("widget/tab");
    public static final Identifier TAB_HIGHLIGHTED = sprite("widget/tab_highlighted");
    public static final Identifier TAB_SELECTED = sprite("widget/tab_selected");
    public static final Identifier TAB_SELECTED_HIGHLIGHTED = sprite("widget/tab_selected_highlighted");

    // --- Overlays ----------------------------------------------------------
    public static final Identifier TOOLTIP_BACKGROUND = sprite("tooltip/background");
    public static final Identifier TOOLTIP_FRAME = sprite("tooltip/frame");
    public static final Identifier POPUP = sprite("popup/background");
    public static final Identifier TOAST = sprite("toast/system");

    // --- Panel 32x32 tiles -------------------------------------------------
    // Each has a menu variant and an in-world variant; {@link #inWorld()} chooses which.
    public static final Identifier LIST_BACKGROUND = texture("menu_list_background");
    public static final Identifier LIST_BACKGROUND_INWORLD = texture("inworld_menu_list_background");
    public static final Identifier MENU_BACKGROUND = texture("menu_background");
    public static final Identifier MENU_BACKGROUND_INWORLD = texture("inworld_menu_background");
    public static final Identifier HEADER_SEPARATOR = texture("header_separator");
    public static final Identifier HEADER_SEPARATOR_INWORLD = texture("inworld_header_separator");
    public static final Identifier FOOTER_SEPARATOR = texture("footer_separator");
    public static final Identifier FOOTER_SEPARATOR_INWORLD = texture("inworld_footer_separator");

    // --- Sizes --------------------------------------------------------------
    /** Edge of the square tiling panel textures (header/footer separator is tiled as 32x2). */
    public static final int TILE = 32;
    /** Largest checkbox size. */
    public static final int CHECKBOX_SIZE = 17;
    /** Width of the slider handle. */
    public static final int HANDLE_W = 8;
    /** Width of the scroller. */
    public static final int SCROLLER_W = 6;
    /** How far the tooltip sprites extend beyond the content rect. */
    private static final int TOOLTIP_BLEED = 9;
    /** How far the popup sprite extends beyond the content rect. */
    public static final int POPUP_BLEED = 4;
    /** Translucent black drawn under the in-world panel tile. */
    private static final int PANEL_UNDERLAY_INWORLD = 0x99000000;
    /** Clicks closer together than this are dropped. */
    private static final long CLICK_DEDUP_MS = 40;
    /**
     * Shared by every caller of click(), so two widgets reacting to one press within
     * CLICK_DEDUP_MS produce a single sound.
     */
    private static long lastClickAt;

    // --- Tab strip geometry -------------------------------------------------
    public static final int TAB_IDLE_DROP = 0;
    /** Total pixels shaved from a tab's sides so neighbours read as separate tabs. */
    public static final int TAB_GAP = 2;

    //#endregion
    //#region audio

    /** One Minecraft button click, rate-limited against double dispatch. */
    public static void click() {
        // Outside vanilla mode no click is played and lastClickAt is left untouched.
        if (!Style.vanilla()) {
            return;
        }
        long now = Util.getMillis();
        // A click 39 ms after the last one is dropped; one at 40 ms plays. The dropped click does
        // not move lastClickAt forward.
        if (now - lastClickAt < CLICK_DEDUP_MS) {
            return;
        }
        lastClickAt = now;
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    /** Toast entrance sound, only in vanilla mode. */
    public static void toastIn() {
        playUi(SoundEvents.UI_TOAST_IN);
    }

    /** Toast exit sound, only in vanilla mode. */
    public static void toastOut() {
        playUi(SoundEvents.UI_TOAST_OUT);
    }

    /** Play a UI sound, gated on vanilla mode. */
    private static void playUi(SoundEvent sound) {
        if (!Style.vanilla()) {
            return;
        }
        // Volume 1.0 at pitch 1.0; click() instead uses the overload that takes only a pitch.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, 1.0F));
    }

    /** True when a world is loaded, so the in-world texture variants are used. */
    public static boolean inWorld() {
        // Read on every draw call, so the variant switches as soon as a world is joined or left.
        return Minecraft.getInstance().level != null;
    }

    //#endregion
    //#region core

    /** Blit a sprite into the given rect; empty rects draw nothing. */
    public static void sprite(GuiContext ctx, Identifier id, int x, int y, int w, int h) {
        // Zero or negative sizes return before the blit, and the same guard repeats in the other
        // draw helpers.
        if (w <= 0 || h <= 0) {
            return;
        }
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, w, h);
    }

    //#endregion
    //#region widgets

    public static void button(GuiContext ctx, int x, int y, int w, int h, boolean enabled, boolean highlighted) {
        // Disabled wins over highlighted, so a hovered disabled button still shows the disabled
        // face.
        sprite(ctx, !enabled ? BUTTON_DISABLED : highlighted ? BUTTON_HIGHLIGHTED : BUTTON, x, y, w, h);
    }

    /**
     * Label colour for the vanilla buttons: white when enabled, light grey when disabled.
     */
    public static int buttonText(boolean enabled) {
        return enabled ? Style.V_WHITE : Style.V_GRAY;
    }

    /** Centre a label on a button face. */
    public static void buttonLabel(GuiContext ctx, Font font, String text, int x, int y, int w, int h, boolean enabled) {
        int tx = x + (w - font.width(text)) / 2;
        // The 8 px glyph height is the text height assumed for centring: with h = 20 the label
        // starts 6 px down.
        int ty = y + (h - Ui.GLYPH_H) / 2;
        ctx.drawString(font, text, tx, ty, buttonText(enabled), true);
    }

    public static void field(GuiContext ctx, int x, int y, int w, int h, boolean focused) {
        sprite(ctx, focused ? FIELD_HIGHLIGHTED : FIELD, x, y, w, h);
    }

    /** Slider track stretched over the given rect. */
    public static void sliderTrack(GuiContext ctx, int x, int y, int w, int h, boolean highlighted) {
        sprite(ctx, highlighted ? SLIDER_HIGHLIGHTED : SLIDER, x, y, w, h);
    }

    /** One drag handle in the given rect. */
    public static void sliderHandle(GuiContext ctx, int x, int y, int w, int h, boolean highlighted) {
        sprite(ctx, highlighted ? HANDLE_HIGHLIGHTED : HANDLE, x, y, w, h);
    }

    /** Handle positioned by a {@code 0..1} fraction of the track, travelling its full span;
     *  narrowed to the track width if the track is narrower than the handle. */
    public static void sliderHandleAt(GuiContext ctx, int x, int y, int w, int h, float t, boolean highlighted) {
        // Handle travel is the track width minus the handle: with w = 100 the handle left edge
        // spans x..x+92. A track narrower than the handle gets room 0, so the handle stays at x.
        int room = Math.max(0, w - HANDLE_W);
        int hx = x + Math.round(room * Ui.clamp01(t));
        // The handle is clipped to the track width so it never draws past a narrow track.
        sliderHandle(ctx, hx, y, Math.min(HANDLE_W, w), h, highlighted);
    }

    /** Square checkbox of at most {@link #CHECKBOX_SIZE}, centred vertically in the slot;
     *  it is only centred horizontally when the slot is narrower than the box. */
    public static void checkbox(GuiContext ctx, int x, int y, int w, int h, boolean selected, boolean highlighted) {
        // The size is never above CHECKBOX_SIZE and never below 8: h = 20 gives 17, and h = 10
        // with w = 5 gives 10.
        int size = Math.min(CHECKBOX_SIZE, Math.max(8, Math.max(h, Math.min(w, CHECKBOX_SIZE))));
        // A slot as wide as the box keeps it at the left edge; a narrower slot gets a negative
        // offset so the box overhangs both sides evenly.
        int cx = w >= size ? x : x + (w - size) / 2;
        // With h smaller than size this also goes negative and the box overhangs above and below.
        int cy = y + (h - size) / 2;
        Identifier id = selected
            ? (highlighted ? CHECKBOX_SELECTED_HIGHLIGHTED : CHECKBOX_SELECTED)
            : (highlighted ? CHECKBOX_HIGHLIGHTED : CHECKBOX);
        sprite(ctx, id, cx, cy, size, size);
    }

    /** Scrollbar track. */
    public static void scrollerTrack(GuiContext ctx, int x, int y, int w, int h) {
        sprite(ctx, SCROLLER_BACKGROUND, x, y, w, h);
    }

    /** Scrollbar thumb. */
    public static void scrollerThumb(GuiContext ctx, int x, int y, int w, int h) {
        sprite(ctx, SCROLLER, x, y, w, h);
    }

    /**
     * One title-tab chip drawn with the button sprites, inset 1px on each side.
     * The selected tab uses the disabled face ({@code highlighted} never applies there).
     */
    public static void tab(GuiContext ctx, int x, int y, int w, int h, boolean selected, boolean highlighted) {
        int half = 1;
        // A 1 px inset on each side takes 2 px off the width, matching TAB_GAP, so neighbouring
        // tabs show a seam between them.
        sprite(ctx,
            selected ? BUTTON_DISABLED : (highlighted ? BUTTON_HIGHLIGHTED : BUTTON),
            x + half, y, w - half * 2, h);
    }

    /** Tab label colour: white, while the selected tab uses the dim disabled grey. */
    public static int tabText(boolean selected, boolean highlighted) {
        // highlighted is accepted but does not change the colour.
        return selected ? Style.V_GRAY : Style.V_WHITE;
    }

    //#endregion
    //#region surfaces

    /** Text tooltip: background and frame extend {@link #TOOLTIP_BLEED} px beyond the rect. */
    public static void tooltip(GuiContext ctx, int x, int y, int w, int h) {
        int b = TOOLTIP_BLEED;
        // Both sprites cover the same grown rect: a 100x20 content rect draws as 118x38 starting 9
        // px up and left.
        sprite(ctx, TOOLTIP_BACKGROUND, x - b, y - b, w + b * 2, h + b * 2);
        // The frame has to come after the background so it is drawn on top.
        sprite(ctx, TOOLTIP_FRAME, x - b, y - b, w + b * 2, h + b * 2);
    }

    /** Popup background extending {@link #POPUP_BLEED} px beyond the rect. */
    public static void popup(GuiContext ctx, int x, int y, int w, int h) {
        int b = POPUP_BLEED;
        sprite(ctx, POPUP, x - b, y - b, w + b * 2, h + b * 2);
    }

    /** The list background tile; in-world it is drawn over a
     *  {@link #PANEL_UNDERLAY_INWORLD} underlay. */
    public static void listBackground(GuiContext ctx, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (inWorld()) {
            // The underlay goes down before the tile so the translucent in-world texture shows
            // over darkened content instead of the bare world.
            ctx.fill(x, y, x + w, y + h, PANEL_UNDERLAY_INWORLD);
        }
        tile(ctx, inWorld() ? LIST_BACKGROUND_INWORLD : LIST_BACKGROUND, x, y, w, h);
    }

    /** System toast background. */
    public static void toast(GuiContext ctx, int x, int y, int w, int h) {
        sprite(ctx, TOAST, x, y, w, h);
    }

    /** System toast background with an alpha, so callers can fade it in and out. */
    public static void toast(GuiContext ctx, int x, int y, int w, int h, float alpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The alpha is clamped to 0..1 and then scaled: 0.5 gives 128, which becomes the top byte
        // over white (0x80FFFFFF).
        int a = Math.round(Ui.clamp01(alpha) * 255f);
        ctx.blitSprite(RenderPipelines.GUI_TEXTURED, TOAST, x, y, w, h, (a << 24) | 0xFFFFFF);
    }

    //#endregion
    //#region panels

    /** Tile a 32x32 texture at native size, with UVs taken from screen position. */
    public static void tile(GuiContext ctx, Identifier texture, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // UVs equal the screen position, so adjacent panels tile seamlessly against each other;
        // the 32x32 texture size makes the pattern repeat every TILE pixels.
        ctx.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, x, y, w, h, TILE, TILE);
    }

    /** Content panel: the list background plus a black 1px outline.
     *  In-world it gets a {@link #PANEL_UNDERLAY_INWORLD} underlay first. */
    public static void panel(GuiContext ctx, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (inWorld()) {
            ctx.fill(x, y, x + w, y + h, PANEL_UNDERLAY_INWORLD);
        }
        tile(ctx, inWorld() ? LIST_BACKGROUND_INWORLD : LIST_BACKGROUND, x, y, w, h);
        // The outline is drawn last so it sits on top of the tile edge.
        outline(ctx, x, y, w, h, 0xFF000000);
    }

    /** Full-screen backdrop tiled at native scale. In a world the content behind is
     *  blurred first (if the blur is not allowed at this point it is skipped). */
    public static void screen(GuiContext ctx, int w, int h) {
        if (inWorld()) {
            // The blur is only asked for in a world. An IllegalStateException, which means blur is
            // not allowed at this point, is swallowed and the backdrop is still tiled.
            try { ctx.blurBeforeThisStratum(); } catch (IllegalStateException ignored) {}
        }
        tile(ctx, inWorld() ? MENU_BACKGROUND_INWORLD : MENU_BACKGROUND, 0, 0, w, h);
    }

    /** Header separator (32x2 tile), across the given width. */
    public static void headerSeparator(GuiContext ctx, int x, int y, int w) {
        if (w <= 0) {
            return;
        }
        // UVs start at 0, not at the screen position, so the 32-wide strip repeats from x. Height
        // and texture height are both 2.
        ctx.blit(RenderPipelines.GUI_TEXTURED,
            inWorld() ? HEADER_SEPARATOR_INWORLD : HEADER_SEPARATOR,
            x, y, 0, 0, w, 2, TILE, 2);
    }

    /** Footer separator (32x2 tile), across the given width. */
    public static void footerSeparator(GuiContext ctx, int x, int y, int w) {
        if (w <= 0) {
            return;
        }
        ctx.blit(RenderPipelines.GUI_TEXTURED,
            inWorld() ? FOOTER_SEPARATOR_INWORLD : FOOTER_SEPARATOR,
            x, y, 0, 0, w, 2, TILE, 2);
    }

    /** 1px rect outline. */
    public static void outline(GuiContext ctx, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Top and bottom rows take the full width; the side columns then skip the corners so no
        // pixel is filled twice, which matters for translucent colours.
        ctx.fill(x, y, x + w, y + 1, color);
        ctx.fill(x, y + h - 1, x + w, y + h, color);
        ctx.fill(x, y + 1, x + 1, y + h - 1, color);
        ctx.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Selection rectangle: a white (focused) or grey 1px border around a black fill. */
    public static void selection(GuiContext ctx, int x, int y, int w, int h, boolean focused) {
        // This has no size guard. The inner fill is inset 1 px, so only a 1 px ring of the outer
        // colour stays visible.
        ctx.fill(x, y, x + w, y + h, focused ? Style.V_SELECT_EDGE : Style.V_SELECT_IDLE);
        ctx.fill(x + 1, y + 1, x + w - 1, y + h - 1, Style.V_SELECT_FILL);
    }

    //#endregion
}

package com.meldario.easyplacefixplus.shaded.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Shared UI geometry, timing and color constants, plus small color helpers.
 * Every value is in logical pixels; scaling is left to the renderer's GUI scale.
 */
@Environment(EnvType.CLIENT)
public final class Ui
{
    private Ui()
    {
    }

    // -------------------------------------------------------------------------
    // Spacing scale (integral logical px)
    // -------------------------------------------------------------------------

    /** The base spacing unit. */
    public static final int UNIT = 2;

    /** The tightest in-control gap: inside a dense cluster (a selector's prev/readout/next). */
    public static final int PAD_MICRO = 2;

    /** A small padding step: button padding, status padding, badge/arrow inset. */
    public static final int PAD_IN = 4;

    /** A relaxed padding step: tab inset, stack/list item spacing, between related rows. */
    public static final int PAD_REL = 6;

    /** The gap between distinct control groups within a panel body. */
    public static final int PAD_GROUP = 10;

    /** Vertical breathing room around section headers and large button blocks. */
    public static final int PAD_SECTION = 16;

    /** The content inset from a panel's chrome edge. */
    public static final int OUTER = 8;

    /** The largest content width a centred panel asks for; narrower windows clamp to margins. */
    public static final int PANEL_MAX_W = 360;

    /** Panel width growth as a fraction (2/3) up to {@link #PANEL_MAX_W}. */
    public static final int PANEL_GROW_NUM = 2;
    /**
     * Growth example: a 480px width grows to 480 * 2 / 3 = 320, still under PANEL_MAX_W; 600 would
     * give 400 and is capped at 360.
     */
    public static final int PANEL_GROW_DEN = 3;

    /** Below this content width label+status rows stack vertically. */
    public static final int WINDOW_NARROW = 380;

    /** Below this body width section chrome and pane outlines compact. */
    public static final int PANEL_TIGHT = 300;

    /** Below this body width move arrows and dense labels compact. */
    public static final int PANEL_VERY_TIGHT = 240;

    /** Bodies shorter than this fold every section. */
    public static final int BODY_MIN_FOR_SECTIONS = 60;

    /** Windows shorter than this count as short. */
    public static final int WINDOW_SHORT = 200;

    // -------------------------------------------------------------------------
    // Heights
    // -------------------------------------------------------------------------

    /** The selectable row. */
    public static final int ROW_H = 20;
    /** The vertical gap between two rows sharing an edge. */
    public static final int ROW_GAP = 2;
    /** A row carrying a second conflict line. */
    public static final int ROW_H_CONFLICT = 30;
    /** A conflict row's second line. */
    public static final int CONFLICT_LINE_H = 10;
    /** The section header and menubar title slot. */
    public static final int SECTION_H = 14;
    /** The vertical breathing room above a ruled label break. */
    public static final int SECTION_PAD_TOP = 10;
    /** The rule to the next label below a ruled label break. */
    public static final int SECTION_PAD_BOTTOM = 4;
    /** The tab strip. */
    public static final int TABS_H = 20;
    /** The horizontal padding for the label, icon slot and separator reserves. */
    public static final int TAB_PAD_X = OUTER;
    /** The padding when few labels sit in a wide strip. */
    public static final int TAB_PAD_X_ROOMY = PAD_IN;
    /** The floor when the strip is crowded; the labels truncate instead. */
    public static final int TAB_PAD_X_MIN = PAD_MICRO;
    /** The active tab's underline. */
    public static final int TAB_UNDERLINE = UNIT;
    /** The unsaved-changes marker on a tab. */
    public static final int TAB_DOT = 3;
    /** The icon allotment. */
    public static final int TAB_ICON = 12;
    /** Icon to label, inside the allotment. */
    public static final int TAB_ICON_GAP = TAB_ICON - Ui.ICON_W - UNIT;
    /** The floor the label keeps no matter how many tabs there are. */
    public static final int TAB_LABEL_MIN = 26;
    /** Each edge arrow's own box. */
    public static final int TAB_ARROW_W = 10;
    /** The arrow triangle's glyph box. */
    public static final int TAB_ARROW_GLYPH_W = 4;
    public static final int TAB_ARROW_GLYPH_H = 7;
    /** One tab-strip scroll step. */
    public static final int TAB_SCROLL_STEP = 24;

    /** The layer-list header. */
    public static final int HEADER_H = 26;
    /** The icon inside the header. */
    public static final int HEADER_ICON = 16;
    /** From the icon to the eyebrow and title. */
    public static final int HEADER_ICON_GAP = UNIT + PAD_IN;

    /** The single-line status readout. */
    public static final int STATUS_H = 14;
    /** The dot beside the status text. */
    public static final int STATUS_DOT = PAD_IN;

    /** The footer action strip. */
    public static final int FOOTER_H = 24;
    /** The lean footer of the layer list. */
    public static final int FOOTER_H_TIGHT = 18;

    /** The framed button (close button, colour button). */
    public static final int BUTTON_H = 16;
    /** Left and right text inset inside a framed button. */
    public static final int BUTTON_PAD_X = PAD_IN + UNIT;

    /** The trailing editor. */
    public static final int CTRL_W = 110;
    /** The trailing editor next to a wide label. */
    public static final int CTRL_W_TIGHT = CTRL_W - 26;
    /** The trailing editor's height. */
    public static final int CTRL_H = 16;
    /** The reset arrow's width. */
    public static final int RESET_W = UNIT * 7;

    // -------------------------------------------------------------------------
    // Metrics of the primitives
    // -------------------------------------------------------------------------

    /** The arrow/chevron glyph box. */
    public static final int ICON_W = 7;
    /** The scrollbar's width and its gap to the content. */
    public static final int SCROLL_W = 4;
    public static final int SCROLL_GAP = 3;
    /** The scrollbar knob floor: a long list stays grabbable. */
    public static final int SCROLL_THUMB_MIN = BUTTON_H;
    /** The wheel step when no scroll engine is present: three visible rows. */
    public static final int SCROLL_WHEEL_ROWS = 3;

    /** Row corners. */
    public static final int R_ROW = 3;
    /** Trailing-editor radius. */
    public static final int R_CTRL = 3;
    /** The pill radius: half of the 12px switch height. */
    public static final int R_PILL = 6;
    public static final int R_PLATE = 4;
    public static final int R_BAR = 2;
    public static final int BORDER = 1;

    public static final int MARK_W = 2;

    /** Edge length of the color swatch drawn in the stride's end column. */
    public static final int SWATCH = 8;
    /** The end-column gap between the colour swatch and the reset arrow. */
    public static final int SWATCH_GAP = PAD_IN;
    /** The end column's width. */
    public static final int SWATCH_COL = 12;
    /** The indent per nesting level. */
    public static final int INDENT = 8;
    /** The pill switch. */
    public static final int SWITCH_W = RESET_W * 2;
    public static final int SWITCH_H = 12;
    /** The switch knob: square of the track height, so the pill contour is exact. */
    public static final int SWITCH_KNOB = SWITCH_H;
    public static final int TRACK_W = 70;
    /** Below PANEL_TIGHT a slider keeps enough room for a compact label. */
    public static final int TRACK_W_TIGHT = SWATCH_COL * 4 - UNIT * 2;
    public static final int TRACK_H = 4;
    public static final int THUMB_W = PAD_IN;
    /**
     * Works out to 4 * 3 = 12, so the thumb stands out past the 4px track.
     */
    public static final int THUMB_H = TRACK_H * 3;
    /** Numeric inline editors share one compact field. */
    public static final int FIELD_W = 36;
    public static final int SEARCH_W = 120;
    /** Compact search field width. */
    public static final int SEARCH_W_TIGHT = 80;
    /**
     * Works out to 16 - 2 = 14.
     */
    public static final int SEARCH_H = CTRL_H - PAD_MICRO;
    public static final int SEARCH_ICON = ICON_W;

    /** Section header buttons. */
    public static final int HEAD_BTN_H = 14;
    public static final int HEAD_BTN_PAD_X = 6;
    public static final int HEAD_BTN_GAP = 4;
    /**
     * Works out to 1 * 3 = 3 header buttons.
     */
    public static final int HEAD_BTN_MAX = BORDER * 3;

    /** The smallest hit box for direct rects. */
    public static final int HIT_MIN = 14;

    /** The text line height. */
    public static final int TEXT_H = 9;
    /** The glyph height. */
    public static final int GLYPH_H = 8;

    /** The text's y offset inside a row. */
    public static final int TEXT_DY = 6;

    // -------------------------------------------------------------------------
    // Long-content behavior
    // -------------------------------------------------------------------------

    /** The marquee pauses this long at start and end. */
    public static final long MARQUEE_PAUSE_MS = 1500;
    /**
     * Works out to 2 * 15 = 30.
     */
    public static final int MARQUEE_SPEED = UNIT * 15;
    public static final int MARQUEE_GAP = 24;
    /** Text wider than this counts as long. */
    public static final int LONG_TEXT_W = 200;

    /**
     * The note marker: a muted mark whose tooltip carries the explanation.
     */
    public static final String NOTE_MARK = "?";

    /** The tooltip wrapping width. */
    public static final int TIP_MAX_W = 220;
    /** The tooltip frame's inner gap around its text. */
    public static final int TIP_PAD = PAD_IN;
    /** One tooltip text line's height. */
    public static final int TIP_LINE = 10;
    /** Hover dwell before a tooltip shows. */
    public static final long TIP_DELAY_MS = 400;
    /** The longest label a plain cell truncates to. */
    public static final int LABEL_MAX_CHARS = 24;

    /** Dirty-tab dot blink period. */
    public static final long BLINK_MS = 200;
    /** Search-field caret blink period. */
    public static final long CARET_MS = UNIT * 250;

    public static final long JUMP_HIGHLIGHT_MS = 1000;
    public static final long CONFIRM_MS = 3000;
    public static final long ANIM_MS = 150;

    /** The hover and switch-knob animation durations. */
    public static final float ANIM_HOVER_MS = UNIT * 55;
    public static final float ANIM_KNOB_MS = UNIT * 65;

    /** The most keybind bindings shown stacked. */
    public static final int STACK_MAX = BORDER * 3;
    /** Slider shift+drag and choice coarse stepping. */
    public static final int STEP_FAST = 10;

    public static final String TITLE_SEPARATOR = " \u00b7 ";

    // -------------------------------------------------------------------------
    // Colors (0xAARRGGBB).
    // -------------------------------------------------------------------------

    /** The modal/drawer backdrop: a full-screen dim behind every settings-open surface. */
    public static final int C_DIM = 0xB0000000;
    /** The main window panel plate. */
    public static final int C_PANEL = 0xF0121215;

    /** The modal chrome plate: the titlebar/button-row fill; flattened by {@link Style#color} under vanilla. */
    public static final int C_CHROME = 0xF01A1A20;
    /** Row hover overlay: faint white so the surface color shows through. */
    public static final int C_ROW_HOVER = 0x14FFFFFF;
    public static final int C_ROW_FOCUS = 0x22FFFFFF;
    /** A faint divider under selectable rows. */
    public static final int C_DIVIDER = 0x24FFFFFF;
    /** The panel edge stroke. */
    public static final int C_PANEL_EDGE = 0x40FFFFFF;

    /**
     * The text and status colors here are the keys Style.vanillaRgb remaps under vanilla; if one
     * of them changes, that mapping stops matching it.
     */
    public static final int C_TEXT = 0xFFE8E8EC;
    public static final int C_TEXT_2 = 0xFF9A9AA6;
    public static final int C_TEXT_3 = 0xFF787885;
    /** The de-emphasised text: a disabled row or a disabled trailing editor. */
    public static final int C_TEXT_OFF = 0xFF55555F;
    public static final int C_ACCENT = 0xFF4FA3FF;
    /** Switch on. */
    public static final int C_ON = 0xFF57C97A;
    /** Switch off. */
    public static final int C_OFF = 0xFF6E6E7A;
    /** The "you changed this" pip: changed rows, the header eyebrow, the dirty-tab dot. */
    public static final int C_CHANGED = 0xFFE0B341;

    /** Failure/destructive status. */
    public static final int C_DANGER = 0xFFE05B4A;
    public static final int C_WARN = 0xFFE0902E;
    /** Another-mod / unwired marker. */
    public static final int C_FOREIGN = 0xFF9B7FE0;
    /** Selection fill and edge. */
    public static final int C_SELECT_FILL = 0x387AA8F5;
    public static final int C_SELECT_EDGE = 0x8C7AA8F5;
    /** Same color as {@link #C_CHANGED}. */
    public static final int C_GOLD = C_CHANGED;
    /** Slider track wash. */
    public static final int C_TRACK = 0x18FFFFFF;
    /** Resting slider thumb. */
    public static final int C_THUMB = 0x50FFFFFF;
    /** Dragged slider thumb. */
    public static final int C_THUMB_DRAG = 0x80FFFFFF;

    /** The press darkening applied over a fill (0..1). */
    public static final float PRESS_DARKEN = 0.15f;
    public static final float A_DISABLED = 0.35f;
    public static final float A_SWATCH_OFF = 0.4f;
    /** Slider track wash when off. */
    public static final float A_TRACK_OFF = 0.5f;
    public static final float A_PREVIEW = 0.6f;
    public static final float A_GUIDE = 0.7f;
    /** A bound key cap's rim. */
    public static final float A_KEY_EDGE = 0.62f;
    /** An unset key cap's rim. */
    public static final float A_KEY_EDGE_UNSET = 0.28f;
    /** A key cap's faint body tint. */
    public static final float A_KEY_FILL = 0.12f;

    // -------------------------------------------------------------------------
    // Color helpers
    // -------------------------------------------------------------------------

    /** Scales a color's alpha by {@code k} (0..1), leaving the channels untouched. */
    public static int alpha(int color, float k)
    {
        // The 0xFF mask after the unsigned shift is redundant but harmless. The product truncates:
        // alpha 0xFF times 0.5 gives 127, not 128.
        int a = (int) (((color >>> 24) & 0xFF) * clamp01(k));

        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Darkens a color's RGB by {@code k} (0..1) -- the pressed-fill feedback -- leaving the alpha. */
    public static int darken(int color, float k)
    {
        float f = 1.0f - clamp01(k);

        int a = (color >>> 24) & 0xFF;

        // The sign-extending >> is fine here because the 0xFF mask removes the extended bits. A
        // factor of k = 0.15 scales each channel by 0.85, so 200 becomes 170.
        int r = (int) (((color >> 16) & 0xFF) * f);
        int g = (int) (((color >> 8) & 0xFF) * f);
        int b = (int) ((color & 0xFF) * f);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Clamps {@code v} into {@code [0..1]}. */
    public static float clamp01(float v)
    {
        // NaN fails both comparisons and passes through unchanged.
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    /** Clamps an integer into a range. */
    public static int clamp(int v, int min, int max)
    {
        // Assumes min <= max; when min > max, a value below min returns min even though it is
        // above max.
        return v < min ? min : v > max ? max : v;
    }
}

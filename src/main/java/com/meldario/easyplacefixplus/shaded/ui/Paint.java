package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/**
 * Style-aware drawing primitives. Colours pass through {@link Style#color};
 * cards and focus rings route through {@link Vanilla} when the active style
 * is Vanilla.
 */
@Environment(EnvType.CLIENT)
public final class Paint
{
    private Paint() {}

    // ------------------------------------------------------------------ icons

    /** Search loupe icon. */
    public static final String[] SEARCH_ICON = {
            " ###   ",
            "#   #  ",
            "#   #  ",
            "#   #  ",
            " ### # ",
            "     ##",
            "      #"
    };

    /** Circular reset arrow. */
    public static final String[] RESET_ICON = {
            " ####  ",
            "##  ## ",
            "#    # ",
            "#     #",
            "#    ##",
            "##  ###",
            " ####  "
    };

    /** Pixel chevron pointing left. */
    public static final String[] CHEVRON_LEFT = {
            "   #",
            "  ##",
            " ## ",
            "##  ",
            " ## ",
            "  ##",
            "   #"
    };

    /** Pixel chevron pointing right. */
    public static final String[] CHEVRON_RIGHT = {
            "#   ",
            "##  ",
            " ## ",
            "  ##",
            " ## ",
            "##  ",
            "#   "
    };

    /** Draws a pixel mask: every {@code #} becomes one styled pixel on the grid. */
    public static void icon(final GuiContext ctx, final String[] mask, final int x, final int y, final int argb)
    {
        // Rows may differ in length; each row is scanned to its own length, and any character
        // other than '#' leaves that pixel untouched.
        for (int r = 0; r < mask.length; r++) {
            final String row = mask[r];
            for (int c = 0; c < row.length(); c++) {
                if (row.charAt(c) == '#') {
                    rect(ctx, x + c, y + r, 1, 1, argb);
                }
            }
        }
    }

    public static void resetGlyph(final GuiContext ctx, final int x, final int y, final int argb)
    {
        icon(ctx, RESET_ICON, x, y, argb);
    }

    // ------------------------------------------------------------- primitives

    public static void rect(final GuiContext ctx, final int x, final int y, final int w, final int h, final int argb)
    {
        // Zero or negative sizes and fully transparent colours (alpha byte 0) draw nothing, so
        // callers can pass computed sizes without guarding them.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) {
            return;
        }
        ctx.fill(x, y, x + w, y + h, Style.color(argb));
    }

    /** Straight fill between two corners. */
    public static void fill(final GuiContext ctx, final int x1, final int y1, final int x2, final int y2, final int argb)
    {
        // Unlike rect, no guard: reversed corners or zero alpha go straight to the context fill.
        ctx.fill(x1, y1, x2, y2, Style.color(argb));
    }

    public static void text(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int argb, final boolean shadow)
    {
        ctx.drawString(font, text, x, y, Style.color(argb), Style.shadow(shadow));
    }

    public static void text(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int argb)
    {
        text(ctx, font, text, x, y, argb, true);
    }

    public static void text(final GuiContext ctx, final Font font, final Component text, final int x, final int y, final int argb, final boolean shadow)
    {
        ctx.drawString(font, text, x, y, Style.color(argb), Style.shadow(shadow));
    }

    public static void text(final GuiContext ctx, final Font font, final Component text, final int x, final int y, final int argb)
    {
        text(ctx, font, text, x, y, argb, true);
    }

    public static void text(final GuiContext ctx, final Font font, final FormattedCharSequence text, final int x, final int y, final int argb, final boolean shadow)
    {
        ctx.drawString(font, text, x, y, Style.color(argb), Style.shadow(shadow));
    }

    public static void text(final GuiContext ctx, final Font font, final FormattedCharSequence text, final int x, final int y, final int argb)
    {
        text(ctx, font, text, x, y, argb, true);
    }

    public static void centered(final GuiContext ctx, final Font font, final String text, final int cx, final int y, final int argb)
    {
        ctx.drawCenteredString(font, text, cx, y, Style.color(argb));
    }

    public static void centered(final GuiContext ctx, final Font font, final Component text, final int cx, final int y, final int argb)
    {
        ctx.drawCenteredString(font, text, cx, y, Style.color(argb));
    }

    /** Solid corner-cut shoulders (corner radius → pixels cut per row per side). */
    private static final int[][] ARC = {
            {},
            {0},
            {1, 0},
            {2, 1, 0},
            {2, 1, 0, 0},
            {3, 2, 1, 0, 0},
            {3, 2, 1, 1, 0, 0},
            {4, 2, 1, 1, 0, 0, 0},
            {4, 3, 2, 1, 1, 0, 0, 0}
    };

    public static void round(final GuiContext ctx, final int x, final int y, final int w, final int h, final int radius, final int argb)
    {
        // The style's radius is capped by the ARC table (at most 8) and by half the shorter side,
        // so a 10x4 box gets at most radius 2.
        final int r = clampRadius(Style.radius(radius), w, h);
        if (r == 0) {
            rect(ctx, x, y, w, h, argb);
            return;
        }
        // ARC[r] holds exactly r insets, one per shoulder row from the outer edge inwards.
        final int[] arc = ARC[r];
        for (int i = 0; i < r; i++) {
            final int inset = arc[i];
            // Top and bottom shoulder rows are mirrored; the middle block below then covers the h
            // - 2r rows between them.
            rect(ctx, x + inset, y + i, w - inset * 2, 1, argb);
            rect(ctx, x + inset, y + h - 1 - i, w - inset * 2, 1, argb);
        }
        rect(ctx, x, y + r, w, h - r * 2, argb);
    }

    public static void roundBorder(final GuiContext ctx, final int x, final int y, final int w, final int h, final int radius, final int color)
    {
        final int r = clampRadius(Style.radius(radius), w, h);
        if (r == 0) {
            border(ctx, x, y, w, h, color);
            return;
        }
        final int[] arc = ARC[r];
        // side is the first row whose inset is 0, where the vertical edges may start; for ARC[5] =
        // {3,2,1,0,0} it is 3.
        final int side = arc[0] == 0 ? 0 : firstZero(arc);
        // Straight top and bottom edges skip r pixels at each corner; the arc steps below close
        // the gap.
        rect(ctx, x + r, y, w - r * 2, 1, color);
        rect(ctx, x + r, y + h - 1, w - r * 2, 1, color);
        rect(ctx, x, y + side, 1, h - side * 2, color);
        rect(ctx, x + w - 1, y + side, 1, h - side * 2, color);
        for (int i = 0; i < r; i++) {
            final int inset = arc[i];
            // Row 0 compares against r, so the first step spans from its inset out to r; each
            // later row draws the pixels its inset stepped past the row above, or its one edge
            // pixel when the inset did not change.
            final int prev = i == 0 ? r : arc[i - 1];
            if (prev > 0) {
                final int span = Math.max(1, prev - inset);
                rect(ctx, x + inset, y + i, span, 1, color);
                // The right-hand step is mirrored: it ends at x + w - inset.
                rect(ctx, x + w - inset - span, y + i, span, 1, color);
                rect(ctx, x + inset, y + h - 1 - i, span, 1, color);
                rect(ctx, x + w - inset - span, y + h - 1 - i, span, 1, color);
            }
        }
    }

    /**
     * A filled card box. Under the Vanilla style a panel fill draws as the
     * vanilla panel, ignoring {@code radius} and {@code border}; otherwise a
     * rounded block with an optional rounded border is painted.
     */
    public static void card(final GuiContext ctx, final int x, final int y, final int w, final int h,
                            final int radius, final int fill, final int border)
    {
        // The Vanilla panel takes over only for fills the style treats as panels; other fills
        // still draw rounded even under Vanilla.
        if (Style.vanilla() && Style.isPanel(fill)) {
            Vanilla.panel(ctx, x, y, w, h);
            return;
        }
        round(ctx, x, y, w, h, radius, fill);
        // A border of 0 means no border; any non-zero value, even one with zero alpha, triggers
        // the border pass, which rect then skips.
        if (border != 0) {
            roundBorder(ctx, x, y, w, h, radius, border);
        }
    }

    private static int clampRadius(final int radius, final int w, final int h)
    {
        // Clamped at 0 so negative radii and negative sizes fall back to a plain rect.
        return Math.max(0, Math.min(Math.min(radius, ARC.length - 1), Math.min(w, h) / 2));
    }

    private static int firstZero(final int[] a)
    {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == 0) {
                return i;
            }
        }
        // Only reached when no entry is zero; every table row past radius 1 ends in 0, and radius
        // 1 is handled by the arc[0] test at the caller.
        return a.length;
    }

    public static void border(final GuiContext ctx, final int x, final int y, final int w, final int h, final int argb)
    {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Sides are inset by one pixel top and bottom so corners are not painted twice, which
        // matters for translucent colours.
        final int t = 1;
        rect(ctx, x, y, w, t, argb);
        rect(ctx, x, y + h - t, w, t, argb);
        rect(ctx, x, y + t, t, h - t * 2, argb);
        rect(ctx, x + w - t, y + t, t, h - t * 2, argb);
    }

    /**
     * Keyboard-focus ring: a fixed blue rounded ring, or a white outline under
     * the Vanilla style.
     */
    public static void focus(final GuiContext ctx, final int x, final int y, final int w, final int h)
    {
        if (Style.vanilla()) {
            Vanilla.outline(ctx, x, y, w, h, Style.V_WHITE);
            return;
        }
        // The ring colour is fixed and still passes through Style.color in rect.
        roundBorder(ctx, x, y, w, h, 3, 0xFF4FA3FF);
    }

    /** Linear blend {@code from -> to} by {@code t} in [0,1], per channel. */
    public static int mix(int from, int to, float t)
    {
        from = Style.color(from);
        to = Style.color(to);
        final float k = Ui.clamp01(t);
        int out = 0;
        // Walks the four bytes, blue through alpha; each channel is interpolated and truncated,
        // e.g. 0x00 to 0xFF at t=0.5 gives 0x7F.
        for (int shift = 0; shift <= 24; shift += 8) {
            final int a = (from >>> shift) & 0xFF;
            final int b = (to >>> shift) & 0xFF;
            // Truncation keeps each channel within 0..255, so no channel spills into the next
            // byte.
            out |= (int) (a + (b - a) * k) << shift;
        }
        return out;
    }

    // ------------------------------------------------------------ row text

    /** Draws text 6px below the row top. */
    public static void rowText(final GuiContext ctx, final Font font, final String text, final int x, final int rowTop, final int argb, final boolean shadow)
    {
        ctx.drawString(font, text, x, rowTop + Ui.TEXT_DY, Style.color(argb), Style.shadow(shadow));
    }

    /** Blits a square texture at full size. */
    public static void texture(final GuiContext ctx, final Identifier texture, final int x, final int y, final int size)
    {
        ctx.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, size, size, size, size);
    }

    /** Height of the text glyphs, in pixels. */
    private static final int GLYPH = 8;

    /**
     * {@code text} vertically centred on the midline of an {@code h}-pixel cell
     * whose top edge is {@code y}.
     */
    public static void midText(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int h, final int argb, final boolean shadow)
    {
        // Integer halving rounds down: a 13-pixel cell puts the text 2 pixels below y.
        ctx.drawString(font, text, x, y + (h - GLYPH) / 2, Style.color(argb), Style.shadow(shadow));
    }

    /** Right-aligned, vertically centred in an {@code h}-pixel cell, ending at {@code right}. */
    public static void midTextRight(final GuiContext ctx, final Font font, final String text, final int right, final int y, final int h, final int argb, final boolean shadow)
    {
        ctx.drawString(font, text, right - font.width(text), y + (h - GLYPH) / 2, Style.color(argb), Style.shadow(shadow));
    }

    // ------------------------------------------------- horizontal marquee

    private static final int MARQUEE_GAP = 24;
    /**
     * Each cycle begins with this pause at offset 0 before scrolling starts.
     */
    private static final long MARQUEE_PAUSE_MS = 1500;
    /** Scroll speed in scaled GUI pixels per second. */
    private static final int MARQUEE_SPEED_PX_PER_SEC = 30;

    public static void marquee(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int room, final int argb, final boolean shadow)
    {
        marquee(ctx, font, text, x, y, room, argb, shadow, 0L);
    }

    /**
     * Scrolls overflowing text horizontally within {@code room} pixels, pausing
     * at the start of each cycle.
     */
    public static void marquee(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int room, final int argb, final boolean shadow, final long since)
    {
        final int width = font.width(text);
        // Text that fits, including empty text, is drawn plainly even when room is 0 or negative.
        if (width <= room) {
            text(ctx, font, text, x, y, argb, shadow);
            return;
        }
        if (room <= 0) {
            return;
        }
        final int span = width + MARQUEE_GAP;
        // One run moves the text by its width plus the gap; at 30 px/s, a 126-pixel text (150 with
        // gap) runs for 5000 ms, so the whole cycle is 6500 ms.
        final long runMs = (long)span * 1000 / MARQUEE_SPEED_PX_PER_SEC;
        final long cycle = MARQUEE_PAUSE_MS + runMs;
        // A since in the future is treated as the start of a cycle, so the text stays paused
        // rather than using a negative phase.
        final long phase = Math.max(0L, Util.getMillis() - since) % cycle;
        final int offset = phase < MARQUEE_PAUSE_MS ? 0 : (int)((phase - MARQUEE_PAUSE_MS) * MARQUEE_SPEED_PX_PER_SEC / 1000);
        // The clip starts one pixel above the text and is one line high, so shadows and glyphs
        // outside the room are cut off.
        ctx.enableScissor(x, y - 1, x + room, y + font.lineHeight);
        text(ctx, font, text, x - offset, y, argb, shadow);
        // A second copy follows one span behind, so the next cycle's start slides in as the first
        // copy leaves.
        text(ctx, font, text, x - offset + span, y, argb, shadow);
        ctx.disableScissor();
    }

    /** {@link #marquee} vertically centred in a {@code h}-pixel cell. */
    public static void midMarquee(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int h, final int room, final int argb, final boolean shadow)
    {
        marquee(ctx, font, text, x, y + (h - GLYPH) / 2, room, argb, shadow, 0L);
    }

    /**
     * {@link #midMarquee} keyed to {@code since}: a negative value truncates
     * the text to {@code room} instead of scrolling.
     */
    public static void midMarquee(final GuiContext ctx, final Font font, final String text, final int x, final int y, final int h, final int room, final int argb, final boolean shadow, final long since)
    {
        if (since < 0) {
            // Negative since acts as a switch: the text is cut with an ellipsis rather than
            // animated.
            midText(ctx, font, fit(font, text, room), x, y, h, argb, shadow);
            return;
        }
        marquee(ctx, font, text, x, y + (h - GLYPH) / 2, room, argb, shadow, since);
    }

    /** {@code text} truncated to fit {@code maxPx} (ellipsis when cut). */
    public static String fit(final Font font, final String text, final int maxPx)
    {
        // Zero or negative room, or room too narrow for the ellipsis alone, yields an empty string
        // rather than a bare ellipsis.
        if (maxPx <= 0) {
            return "";
        }
        if (font.width(text) <= maxPx) {
            return text;
        }
        final String ellipsis = "\u2026";
        final int budget = maxPx - font.width(ellipsis);
        if (budget <= 0) {
            return "";
        }
        final StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            // Widths are summed one char at a time, so kerning and surrogate pairs are not
            // measured as a unit.
            final int w = font.width(String.valueOf(text.charAt(i)));
            if (used + w > budget) {
                break;
            }
            out.append(text.charAt(i));
            used += w;
        }
        return out + ellipsis;
    }

    /**
     * Draws {@code text} (truncated to {@code maxPx}) from {@code (x, rowTop)}
     * in {@code argb}, painting the span starting at {@code offset} of
     * {@code len} characters in {@code hitArgb}. An offset outside the shown
     * string draws it plain.
     */
    public static void highlighted(final GuiContext ctx, final Font font, final String text, final int offset, final int len, final int x, final int rowTop, final int argb, final int hitArgb, final int maxPx)
    {
        final String shown = fit(font, text, maxPx);
        // Offsets are checked against the truncated string, so a match hidden by the ellipsis
        // draws plain.
        if (offset < 0 || offset >= shown.length()) {
            rowText(ctx, font, shown, x, rowTop, argb, true);
            return;
        }
        // The span is cut at the shown string's end, so a match running into the ellipsis
        // highlights only its visible part.
        final int end = Math.min(shown.length(), offset + len);
        final String head = shown.substring(0, offset);
        final String hit = shown.substring(offset, end);
        final String tail = shown.substring(end);
        int cx = x;
        rowText(ctx, font, head, cx, rowTop, argb, true);
        cx += font.width(head);
        rowText(ctx, font, hit, cx, rowTop, hitArgb, true);
        cx += font.width(hit);
        rowText(ctx, font, tail, cx, rowTop, argb, true);
    }

    public static boolean hit(final int mx, final int my, final int x, final int y, final int w, final int h)
    {
        // Right and bottom edges are exclusive, so adjacent boxes never both claim a pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}

package com.meldario.easyplacefixplus.shaded.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Finds a clear spot for a small square next to a gui, avoiding the effects
 * panel and other occupied rectangles.
 */
@Environment(EnvType.CLIENT)
public final class SlotAnchor
{
    /** Keep-out rectangle in screen coordinates (top-left origin). */
    public record Rect(int x, int y, int w, int h)
    {
        public boolean intersects(final int ox, final int oy, final int ow, final int oh)
        {
            // Edges that only touch do not count as overlap, since bounds are exclusive.
            return this.x < ox + ow && ox < this.x + this.w && this.y < oy + oh && oy < this.y + this.h;
        }
    }

    /** Distance kept from the screen edges. */
    private static final int MARGIN = 1;

    private SlotAnchor() {}

    /**
     * The area the effects panel takes right of the gui for {@code count}
     * effects, or null when there are none or there is no room for it.
     */
    @Nullable
    public static Rect effectsPanel(final int screenW, final int guiX, final int guiY, final int guiW, final int count)
    {
        if (count <= 0) {
            return null;
        }
        final int x = guiX + guiW + 2;
        final int room = screenW - x;
        // Less than 32 pixels to the right means no panel is reserved.
        if (room < 32) {
            return null;
        }
        // Wide rooms reserve nearly the full width; between 32 and 119 pixels the panel is a
        // 32-wide icon column.
        final int textW = room >= 120 ? room - 7 : 32;
        // Up to five effects step 33 pixels each; more squeeze into 132 pixels, e.g. 7 effects
        // step 22 for a height of 6*22+32 = 164.
        final int step = count > 5 ? 132 / (count - 1) : 33;
        return new Rect(x, guiY, textW, (count - 1) * step + 32);
    }

    /** Whether the gui is shifted right of the screen centre, i.e. something occupies the strip to its left. */
    public static boolean leftOccupied(final int screenW, final int guiX, final int guiW)
    {
        // With integer halving, a gui counts as shifted only when it sits more than 2 pixels right
        // of centre.
        return guiX > (screenW - guiW) / 2 + 2;
    }

    /**
     * Picks a top-left for a {@code size} square, trying in order: right of
     * the gui, left of the gui (only when the left strip is free), right of the
     * gui below the effects panel, above the gui (anchored to its right edge,
     * only when {@code allowAbove}), and below the gui (anchored to its right
     * edge). Returns the first candidate inside the screen and clear of
     * {@code effects} and every {@code occupied} rect; otherwise the
     * right-of-gui position clamped to the screen. {@code gap} is the spacing
     * between the gui and the square.
     */
    public static int[] place(final int screenW, final int screenH, final int guiX, final int guiY, final int guiW, final int guiH, final int size, final int gap, @Nullable final Rect effects, final boolean leftOccupied, final boolean allowAbove, final List<Rect> occupied)
    {
        final int right = guiX + guiW + gap;
        final int left = guiX - gap - size;
        // Left edge that lines the square up with the gui's right edge.
        final int cornerInside = guiX + guiW - size;
        // Right of the gui, below the effects panel when there is one.
        final int below = effects == null ? guiY : effects.y() + effects.h() + gap;
        final List<int[]> candidates = new ArrayList<>();
        candidates.add(new int[]{right, guiY});
        if (!leftOccupied) {
            candidates.add(new int[]{left, guiY});
        }
        candidates.add(new int[]{right, below});
        if (allowAbove) {
            candidates.add(new int[]{cornerInside, guiY - gap - size});
        }
        candidates.add(new int[]{cornerInside, guiY + guiH + gap});
        for (final int[] c : candidates) {
            if (fits(c[0], c[1], size, screenW, screenH) && free(c[0], c[1], size, effects, occupied)) {
                // The returned array is the candidate itself, a fresh array on every call.
                return c;
            }
        }
        // Fallback ignores the keep-out rects; on a screen smaller than size + 2 margins, lo wins
        // and the square sits at the margin.
        return new int[]{clamp(right, MARGIN, screenW - size - MARGIN), clamp(guiY, MARGIN, screenH - size - MARGIN)};
    }

    /** True when the square sits fully inside the screen including margins. */
    private static boolean fits(final int x, final int y, final int size, final int screenW, final int screenH)
    {
        return x >= MARGIN && y >= MARGIN && x + size <= screenW - MARGIN && y + size <= screenH - MARGIN;
    }

    private static boolean free(final int x, final int y, final int size, @Nullable final Rect effects, final List<Rect> occupied)
    {
        if (effects != null && effects.intersects(x, y, size, size)) {
            return false;
        }
        for (final Rect r : occupied) {
            if (r.intersects(x, y, size, size)) {
                return false;
            }
        }
        return true;
    }

    private static int clamp(final int v, final int lo, final int hi)
    {
        return Math.max(lo, Math.min(hi, v));
    }
}

package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Themed tooltip bubble. Widgets {@linkplain #offer offer} their candidate tip during the render pass;
 * once the mouse has rested on the same owner for {@link #DELAY} ms the bubble pops up near the cursor.
 * Appearance adapts to the active style: the modern dark bubble, or vanilla's tooltip box when Vanilla
 * mode is on.
 */
@Environment(EnvType.CLIENT)
public final class Tooltip {
    private static final int WRAP = 212;
    private static final long DELAY = 400;

    @Nullable
    private static Object candidate;
    private static List<String> candidateLines = List.of();
    private static int candidateColor = Ui.C_TEXT;
    @Nullable
    private static Object shown;
    private static long since;

    private Tooltip() {
    }

    /** Clears the candidate slot; widgets re-offer theirs during render. Call once per frame before rendering. */
    public static void beginFrame() {
        candidate = null;
        candidateLines = List.of();
    }

    /** Offers a single-line tip owned by {@code owner}. */
    public static void offer(Object owner, @Nullable String text) {
        offer(owner, text, Ui.C_TEXT);
    }

    public static void offer(Object owner, @Nullable String text, int color) {
        // Null or empty text is ignored, leaving any earlier candidate from this frame in place;
        // otherwise the last offer in a frame wins.
        if (text == null || text.isEmpty()) return;
        candidate = owner;
        candidateLines = List.of(text);
        candidateColor = color;
    }

    /** Offers several lines; the first is drawn in {@code firstColor}, the rest in the muted colour. */
    public static void offerLines(Object owner, List<String> lines, int firstColor) {
        if (lines.isEmpty()) return;
        candidate = owner;
        // The lines are copied so later changes to the caller's list don't alter the pending tip.
        candidateLines = List.copyOf(lines);
        candidateColor = firstColor;
    }

    /** Resets the hover dwell so the popup waits a full delay before re-appearing. */
    public static void reset() {
        shown = null;
        since = Util.getMillis();
    }

    /** Draws the bubble for this frame's candidate, if ready. Call last, after all content widgets. */
    public static void render(GuiContext ctx, Font font, int mouseX, int mouseY, int screenW, int screenH) {
        // A change of owner, including to or from no candidate, restarts the dwell timer, so
        // moving between widgets waits the full delay again.
        if (!Objects.equals(candidate, shown)) {
            shown = candidate;
            since = Util.getMillis();
        }
        // The bubble appears only after the same owner has been offered for at least DELAY ms
        // across consecutive frames.
        if (candidate == null || Util.getMillis() - since < DELAY) return;

        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int li = 0; li < candidateLines.size(); li++) {
            for (String sub : Kit.wrap(font, candidateLines.get(li), WRAP)) {
                lines.add(sub);
                // Every wrapped piece of the first logical line takes the first colour, and later
                // lines take the muted colour.
                colors.add(li == 0 ? candidateColor : Ui.C_TEXT_2);
            }
        }
        int w = 0;
        for (String line : lines) w = Math.max(w, font.width(line));
        w += 8;
        // Each line takes 10px plus 4px padding on each side; two lines give h = 28.
        int h = lines.size() * 10 + 8;

        // The bubble goes 6px right of and below the cursor, flipping to the left or above when it
        // would overflow the screen.
        int x = mouseX + 6 + w <= screenW ? mouseX + 6 : mouseX - 6 - w;
        int y = mouseY + 6 + h <= screenH ? mouseY + 6 : mouseY - h;
        // Clamping keeps the bubble on screen; Math.max stops the upper bound going negative when
        // the bubble is wider or taller than the screen.
        x = Ui.clamp(x, 0, Math.max(0, screenW - w));
        y = Ui.clamp(y, 0, Math.max(0, screenH - h));

        ctx.elementUp();
        if (Style.vanilla()) {
            Vanilla.tooltip(ctx, x, y, w, h);
        } else {
            Paint.card(ctx, x, y, w, h, 4, 0xF01A1A20, 0x24FFFFFF);
        }
        for (int i = 0; i < lines.size(); i++) {
            // In vanilla mode the muted colour becomes white to suit the vanilla tooltip
            // background, while custom colours are kept.
            int color = Style.vanilla() && colors.get(i) == Ui.C_TEXT_2 ? 0xFFFFFFFF : colors.get(i);
            Paint.text(ctx, font, lines.get(i), x + 4, y + 4 + i * 10, color, false);
        }
    }
}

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
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Transient notice stack — small cards that stack upward from an anchor, each showing text and optional {@linkplain Action action} buttons. Toasts auto-expire and fade out; actions made with {@link Action#once} also close the toast. Layout and hit math live in one place.
 */
@Environment(EnvType.CLIENT)
public final class Toasts {

    /** The lifetime of an ACTIONLESS toast. */
    private static final long LIFE_MS = 5_000;
    /** The lifetime of a toast WITH actions. */
    private static final long LIFE_ACTIONS_MS = 9_000;
    private static final long FADE_MS = 300;

    public record Action(String label, Runnable run, boolean closes) {
        public Action(String label, Runnable run) {
            this(label, run, false);
        }

        /** An action that also dismisses the toast when clicked. */
        public static Action once(String label, Runnable run) {
            return new Action(label, run, true);
        }
    }

    private static final class Toast {
        private final String text;
        private final int color;
        private final List<Action> actions;
        private final long life;
        private long born;
        // Geometry cache from the last layout pass (read by contains/hit-tests).
        private int x;
        private int y;
        private int w;
        private int h;
        private List<String> lines = List.of();
        private final List<int[]> actionBoxes = new ArrayList<>(); // {x, y, w, h} per action button

        private Toast(String text, int color, List<Action> actions) {
            this.text = text;
            this.color = color;
            this.actions = actions;
            // Toasts with actions stay longer, which leaves time to click.
            this.life = actions.isEmpty() ? LIFE_MS : LIFE_ACTIONS_MS;
            this.born = Util.getMillis();
        }
    }

    private static final int WIDTH = 240;
    private static final int MAX = 4;
    private static final int BAR = 2;

    private final List<Toast> toasts = new ArrayList<>();
    private @Nullable Object owner;
    // Stack anchor, in panel-local coords, supplied by the owner each frame.
    private int right, bottom, screenW;

    /** Anchor the stack's bottom-right (local) and the screen width (to gate whether it fits). */
    public void setAnchor(int right, int bottom, int screenW) {
        this.right = right;
        this.bottom = bottom;
        this.screenW = screenW;
    }

    public void show(String text, int barColor, Action... actions) {
        toasts.add(new Toast(text, barColor, List.of(actions)));
        Vanilla.toastIn();
        while (toasts.size() > MAX) toasts.removeFirst();
    }

    public void clear() {
        toasts.clear();
    }

    public void claim(Object owner) {
        this.owner = Objects.requireNonNull(owner, "owner");
    }

    public void unclaim(Object owner) {
        // Only the current owner can release the claim, so a stale unclaim cannot reopen the stack
        // under a newer owner.
        if (this.owner == owner) this.owner = null;
    }

    /** Resolve every toast's geometry (bottom-up stack) so hit-testing and painting agree. */
    private void layout(Font font) {
        // Width keeps an 8 px margin each side on narrow screens and stays non-negative.
        int w = Math.min(WIDTH, Math.max(0, screenW - 16));
        // Text width leaves room for the bar, the padding and the dismiss cross.
        int textW = w - BAR - 12 - Glyphs.width(Glyphs.CROSS) - 4;
        int y = bottom;
        // Walks newest first so the newest sits at the anchor and older toasts stack upward, 4 px
        // apart.
        for (int i = toasts.size() - 1; i >= 0; i--) {
            Toast toast = toasts.get(i);
            toast.lines = Kit.wrap(font, toast.text, textW);
            toast.w = w;
            // Wrap the action buttons to the toast's content width so they can't overflow the panel.
            int actionsW = Math.max(0, w - BAR - 12);
            List<int[]> cells = new ArrayList<>(toast.actions.size()); // {xOffset, row, width}
            int ax = 0, actionRows = toast.actions.isEmpty() ? 0 : 1;
            for (Action a : toast.actions) {
                // A button never exceeds the content width; a long label is clipped at draw time.
                int bw = Math.min(font.width(a.label) + 12, actionsW);
                // Wraps only after the first button in a row, so an over-wide button still gets a
                // row of its own.
                if (ax > 0 && ax + bw > actionsW) { actionRows++; ax = 0; } // wrap to the next row
                cells.add(new int[]{ax, actionRows - 1, bw});
                ax += bw + 4;
            }
            // Height is 12 px padding, 10 per text line and 18 per action row. Two lines and one
            // row give 12 + 20 + 18 = 50.
            toast.h = 12 + toast.lines.size() * 10 + actionRows * 18;
            toast.x = right - w;
            toast.y = y - toast.h;
            y = toast.y - 4;

            toast.actionBoxes.clear();
            int actionY = toast.y + 6 + toast.lines.size() * 10 + 4;
            for (int[] c : cells) toast.actionBoxes.add(new int[]{toast.x + BAR + 6 + c[0], actionY + c[1] * 18, c[2], 14});
        }
    }

    /** Whether the point lies on a toast; always false while the stack is claimed by an owner. */
    public boolean contains(double mx, double my) {
        if (owner != null) return false;
        // Uses the boxes from the last render; a toast added since then has zeroed geometry until
        // the next frame lays it out.
        for (Toast t : toasts) if (Paint.hit((int) Math.floor(mx), (int) Math.floor(my), t.x, t.y, t.w, t.h)) return true;
        return false;
    }

    public void render(GuiContext ctx, int mx, int my) {
        if (owner != null || toasts.isEmpty()) return;
        Font font = Kit.font();
        long now = Util.getMillis();
        layout(font);
        // Hovering a toast keeps it on screen — a notice the cursor points at is being read, not
        // left to expire under it mid-click.
        for (Toast t : toasts) if (Paint.hit(mx, my, t.x, t.y, t.w, t.h)) t.born = now;
        // Plays a single out sound however many toasts expire in the same frame.
        if (toasts.removeIf(t -> now - t.born > t.life)) Vanilla.toastOut();
        layout(font); // reflow after an expiry so the survivors close the gap
        for (Toast t : toasts) {
            long left = t.life - (now - t.born);
            // Alpha ramps linearly over the last FADE_MS. With 150 ms left, alpha is 0.5.
            float a = left < FADE_MS ? Math.max(0f, left / (float) FADE_MS) : 1f;
            ctx.elementUp(); // off-panel popup → top element layer
            // Classic gets vanilla's toast; modern keeps our rounded stack card.
            if (Style.vanilla()) Vanilla.toast(ctx, t.x, t.y, t.w, t.h, a);
            else Paint.card(ctx, t.x, t.y, t.w, t.h, 4, Ui.alpha(0xF01A1A20, a), Ui.alpha(0x40FFFFFF, a));
            // Colored accent bar.
            Paint.rect(ctx, t.x + 1, t.y + 4, BAR, t.h - 8, Ui.alpha(t.color, a));

            int ty = t.y + 6;
            for (String ln : t.lines) {
                Paint.text(ctx, font, ln, t.x + BAR + 6, ty, Ui.alpha(Ui.C_TEXT, a), false);
                ty += 10;
            }
            // Dismiss ✕ at top-right.
            int cx = t.x + t.w - 6 - Glyphs.width(Glyphs.CROSS);
            boolean xHot = Paint.hit(mx, my, cx - 2, t.y + 2, Glyphs.width(Glyphs.CROSS) + 4, Glyphs.height(Glyphs.CROSS) + 4);
            Glyphs.draw(ctx, Glyphs.CROSS, cx, t.y + 6, Ui.alpha(xHot ? Ui.C_TEXT : Ui.C_TEXT_3, a));
            // Action buttons below the text.
            for (int i = 0; i < t.actions.size(); i++) {
                int[] ab = t.actionBoxes.get(i);
                boolean hot = Paint.hit(mx, my, ab[0], ab[1], ab[2], ab[3]);
                if (Style.vanilla()) {
                    // Classic borrows vanilla's push-button chrome; the label fades with the card.
                    Vanilla.button(ctx, ab[0], ab[1], ab[2], ab[3], true, hot);
                    Paint.centered(ctx, font, Paint.fit(font, t.actions.get(i).label, ab[2] - 12),
                            ab[0] + ab[2] / 2, ab[1] + (ab[3] - 8) / 2, Ui.alpha(0xFFFFFFFF, a));
                } else {
                    if (hot) Paint.round(ctx, ab[0], ab[1], ab[2], ab[3], 3, 0x14FFFFFF);
                    Paint.roundBorder(ctx, ab[0], ab[1], ab[2], ab[3], 3, Ui.alpha(Ui.C_ACCENT, a * 0.7f));
                    Paint.midText(ctx, font, Paint.fit(font, t.actions.get(i).label, ab[2] - 12), ab[0] + 6, ab[1], ab[3],
                            Ui.alpha(hot ? Ui.C_TEXT : Ui.C_ACCENT, a), false);
                }
            }
        }
    }

    public boolean mouseClicked(MouseButtonEvent click) {
        if (owner != null) return false;
        int mx = (int) Math.floor(click.x()), my = (int) Math.floor(click.y());
        // Iterates a copy because a click removes toasts from the live list.
        for (Toast t : List.copyOf(toasts)) {
            if (!Paint.hit(mx, my, t.x, t.y, t.w, t.h)) continue;
            // Only a left click may act or dismiss. A non-left press over the stack is still
            // consumed, so it cannot reach the panel behind the notice.
            if (!Kit.left(click)) return true;
            for (int i = 0; i < t.actions.size(); i++) {
                int[] ab = t.actionBoxes.get(i);
                if (Paint.hit(mx, my, ab[0], ab[1], ab[2], ab[3])) {
                    var action = t.actions.get(i);
                    Vanilla.click();
                    // A closing action dismisses the toast before it runs.
                    if (action.closes) { toasts.remove(t); Vanilla.toastOut(); }
                    action.run.run();
                    return true;
                }
            }
            int cx = t.x + t.w - 6 - Glyphs.width(Glyphs.CROSS);
            if (Paint.hit(mx, my, cx - 2, t.y + 2, Glyphs.width(Glyphs.CROSS) + 4, Glyphs.height(Glyphs.CROSS) + 4)) {
                toasts.remove(t);
                Vanilla.toastOut();
            }
            return true; // click landed on the stack — consume so it can't pass through to the panel
        }
        return false;
    }

    /** White-box hooks for tests; not part of the mod-facing UI kit. */
    public static final class TestHooks {
        private TestHooks() {
        }

        public static List<String> texts(Toasts toasts) {
            List<String> out = new ArrayList<>();
            for (Toast toast : toasts.toasts) out.add(toast.text);
            return out;
        }

        public static int @Nullable [] actionBox(Toasts toasts, String label) {
            // Searches newest first, so a repeated label returns the latest toast's box; the clone
            // keeps callers from changing layout state.
            for (Toast toast : toasts.toasts.reversed()) {
                for (int i = 0; i < toast.actions.size() && i < toast.actionBoxes.size(); i++) {
                    if (toast.actions.get(i).label.equals(label)) return toast.actionBoxes.get(i).clone();
                }
            }
            return null;
        }
    }
}

package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Anim;
import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A draggable vertical divider between two panes. The owner positions it with {@link #place}
 * (the divider centred on {@code position}), listens to {@code onMove} for the clamped new
 * position, and re-lays the panes around it.
 *
 * The resize cursor is requested through malilib's {@link fi.dy.masa.malilib.render.GuiContext}.
 */
@Environment(EnvType.CLIENT)
public final class Splitter extends Widget {
    /** Hit width: the 1px line falls in the middle, so a grab a pixel off still lands. */
    public static final int GRAB = 6;
    /**
     * Grip dot size; three dots with two equal gaps span 5 × DOT pixels, used to centre the grip
     * vertically.
     */
    private static final int DOT = 2;

    private final IntConsumer onMove;
    private final Anim hoverAnim = new Anim(Ui.ANIM_HOVER_MS);
    @Nullable private Runnable onDoubleClick;
    @Nullable private String tooltip;

    private int position, min, max;
    private boolean dragging;
    private int grab;

    public Splitter(IntConsumer onMove) {
        this.onMove = onMove;
    }

    /** Action run on double-click instead of starting a drag. */
    public Splitter onDoubleClick(@Nullable Runnable action) {
        this.onDoubleClick = action;
        return this;
    }

    public Splitter tooltip(@Nullable String text) {
        this.tooltip = text;
        return this;
    }

    /** Positions the grab band centred on the divider pixel and records the clamp range. */
    public void place(int position, int y, int h, int min, int max) {
        this.position = position;
        this.min = min;
        // An inverted range pins the divider to min.
        this.max = Math.max(min, max);
        // The bounds are recomputed from the position, so the band is always GRAB wide and centred
        // on the line.
        setBounds(position - GRAB / 2, y, GRAB, h);
    }

    public int position() {
        return position;
    }

    public boolean dragging() {
        return dragging;
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (!visible || h <= 0) return;
        boolean over = contains(mouseX, mouseY);
        float hover = hoverAnim.update(over || dragging);

        if (Style.vanilla()) {
            // The line is drawn at position itself, not at x; the band is only the hit area.
            Paint.fill(ctx, position, y, position + 1, y + h, Paint.mix(0x40FFFFFF, 0xC0FFFFFF, hover));
        } else {
            Paint.rect(ctx, position, y, 1, h, Paint.mix(Ui.C_DIVIDER, Ui.C_ACCENT, hover));
        }

        if (hover > 0f) { // the centred grip: only once the pointer shows intent
            int dots = y + h / 2 - (3 * DOT + 2 * DOT) / 2;
            for (int i = 0; i < 3; i++) {
                Paint.rect(ctx, position - 1, dots + i * 2 * DOT, DOT, DOT, Ui.alpha(0xFF9A9AA6, hover));
            }
        }
        // The cursor stays the resize cursor while dragging even after the pointer leaves the
        // narrow band.
        if (over || dragging) ctx.requestCursor(CursorTypes.RESIZE_EW);
        if (over && !dragging) Tooltip.offer(this, tooltip);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (!contains(click.x(), click.y()) || !Kit.left(click)) return false;
        // A double-click runs the action and does not start a drag; without an action it drags
        // normally.
        if (doubleClick && onDoubleClick != null) {
            onDoubleClick.run();
            return true;
        }
        dragging = true;
        // Grab relative to the divider, not the cursor: the line never JUMPS under the pointer.
        grab = (int) click.x() - position;
        Tooltip.reset();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (!dragging) return false;
        // onMove fires only on a real change, with the position already clamped to min..max.
        int next = Ui.clamp((int) click.x() - grab, min, max);
        if (next != position) {
            position = next;
            setBounds(next - GRAB / 2, y, GRAB, h); // keep the grab band on the line
            onMove.accept(next);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        boolean was = dragging;
        dragging = false;
        return was;
    }
}

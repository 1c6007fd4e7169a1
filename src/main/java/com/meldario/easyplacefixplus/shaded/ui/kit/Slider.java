/*
 * Holds an integer value inside a clamped range and lets the mouse change it by clicking, dragging
 * or wheeling. Each mouse path ends in set, which clamps the value and notifies the consumer only
 * when the value really changes, while setRange updates silently. A left press inside the widget
 * starts a drag that mouseDragged continues and mouseReleased ends. render draws the same fraction
 * either as vanilla track and handle or as a filled track with a thumb.
 */
package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * An integer slider over a fixed range with a filled track. Supports click-to-jump, drag,
 * and mouse-wheel nudging.
 */
@Environment(EnvType.CLIENT)
public final class Slider extends Widget {
    private final IntConsumer onChange;
    private int min, max, value;
    private boolean dragging;
    @Nullable private String tooltip;

    public Slider(int min, int max, int value, IntConsumer onChange) {
        this.onChange = onChange;
        setRange(min, max, value);
    }

    /** Changes the range and value WITHOUT firing the consumer. */
    public void setRange(int min, int max, int value) {
        this.min = min;
        // An inverted range collapses to one point: setRange(10, 5, 7) gives min 10, max 10 and
        // value 10.
        this.max = Math.max(min, max);
        this.value = Ui.clamp(value, this.min, this.max);
    }

    public int value() {
        return value;
    }
    public int min() { return min; }
    public int max() { return max; }

    public Slider tooltip(@Nullable String text) {
        tooltip = text;
        return this;
    }

    private float fraction() {
        // Equal bounds report a full fraction, so the fill spans the track and the thumb sits at
        // the right end.
        return max == min ? 1f : (float) (value - min) / (max - min);
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (!visible || w <= 4) return;
        boolean off = !enabled;
        int ty = y + (h - Ui.TRACK_H) / 2;
        int accent = off ? Ui.alpha(Ui.C_ACCENT, Ui.A_DISABLED) : dragging ? Ui.darken(Ui.C_ACCENT, Ui.PRESS_DARKEN) : Ui.C_ACCENT;
        float fraction = fraction();

        if (Style.vanilla()) {
            boolean lit = enabled && (dragging || contains(mouseX, mouseY));
            Vanilla.sliderTrack(ctx, x, y, w, h, lit);
            Vanilla.sliderHandleAt(ctx, x, y, w, h, fraction, lit);
            if (contains(mouseX, mouseY)) Tooltip.offer(this, tooltip);
            return;
        }

        Paint.round(ctx, x, ty, w, Ui.TRACK_H, 2, Ui.C_TRACK); // sunken track

        int fill = Math.round(w * fraction);
        // Any nonzero fill is widened to 4 pixels: with w 100 and fraction 0.01 the fill rounds to
        // 1 and is drawn 4 wide.
        if (fill > 0) Paint.round(ctx, x, ty, Math.max(fill, 4), Ui.TRACK_H, 2, accent);

        // The thumb travels only w minus its own width, so at fraction 1 it stays inside the
        // bounds.
        int thumbX = x + Math.round((w - Ui.THUMB_W) * fraction);
        Paint.round(ctx, thumbX, y + (h - Ui.THUMB_H) / 2, Ui.THUMB_W, Ui.THUMB_H, 1, off ? 0xFF55555F : 0xFFE8E8EC);

        if (contains(mouseX, mouseY)) Tooltip.offer(this, tooltip);
    }

    private void apply(double mouseX) {
        // The pointer is measured from x plus 2 over the thumb's travel and clamped to 0..1, so
        // with min 0 and max 10 a t of 0.46 rounds to 5.
        float t = (float) ((mouseX - x - 2.0) / Math.max(1, w - Ui.THUMB_W));
        int next = min + Math.round(Ui.clamp01(t) * (max - min));
        set(next);
    }

    private void set(int next) {
        int clamped = Ui.clamp(next, min, max);
        if (clamped == value) return; // only an actual change reaches the consumer
        value = clamped;
        onChange.accept(clamped);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (!contains(click.x(), click.y()) || !Kit.left(click)) return false;
        // A disabled slider still consumes the left click, so nothing behind it reacts, but it
        // never starts a drag.
        if (enabled) {
            dragging = true;
            apply(click.x());
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (!dragging) return false;
        apply(click.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        boolean was = dragging;
        dragging = false;
        // Only releasing a drag gets the sound.
        if (was) Vanilla.click();
        return was;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (!contains(mouseX, mouseY) || !enabled || amount == 0) return false;
        set(value + (int) Math.signum(amount));
        return true;
    }
}

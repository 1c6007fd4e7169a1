package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Anim;
import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Strings;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * On/off switch: a sliding-knob track (see {@link #drawTrack}) plus a label drawn beside it (either
 * {@code label} or the current {@code ON}/{@code OFF} state). The knob slides with the value, and a
 * labelled switch brightens on hover.
 */
@Environment(EnvType.CLIENT)
public final class Toggle extends Widget {
    public static final int TRACK = 28;

    private final BooleanSupplier value;
    private final Consumer<Boolean> onChange;
    @Nullable
    private final String label;
    private final Anim knob = new Anim(Ui.ANIM_KNOB_MS);
    private final Anim hoverAnim = new Anim(Ui.ANIM_HOVER_MS);
    @Nullable
    private String tooltip;

    public Toggle(BooleanSupplier value, Consumer<Boolean> onChange) {
        this(null, value, onChange);
    }

    public Toggle(@Nullable String label, BooleanSupplier value, Consumer<Boolean> onChange) {
        this.label = label;
        this.value = value;
        this.onChange = onChange;
    }

    public Toggle tooltip(@Nullable String text) {
        this.tooltip = text;
        return this;
    }

    public int preferredWidth(Font font) {
        // Width is the track, a 4px gap, then the label; with no label, the wider of the two state
        // words is reserved so the width doesn't change when the value flips.
        int text = label != null ? font.width(label) : Math.max(font.width(Strings.onOff(true)), font.width(Strings.onOff(false)));
        return TRACK + 4 + text;
    }

    /**
     * Paints the switch track + knob into a {@link #TRACK} x {@code h} box at {@code x,y}. Only the track
     * is painted (no label). {@code knob01} is the animated 0..1 knob position, {@code hover01} the 0..1
     * hover brighten, {@code enabled} dims it.
     */
    public static void drawTrack(GuiContext ctx, int x, int y, int h, float knob01, float hover01, boolean enabled) {
        if (Style.vanilla()) {
            // Vanilla mode swaps the track for a checkbox that is checked once the animation
            // passes halfway, so it flips mid-slide rather than at the end.
            Vanilla.checkbox(ctx, x, y, TRACK, h, knob01 >= 0.5f, hover01 > 0.01f);
            return;
        }
        int base = Paint.mix(Paint.mix(Ui.C_OFF, Ui.C_ON, knob01), 0xFFE8E8EC, hover01 * 0.25f);
        int fill = enabled ? base : Ui.alpha(base, Ui.A_DISABLED);
        int th = Ui.SWITCH_H;
        // The 12px track is centred vertically; with h = 20, ty = y + 4.
        int ty = y + (h - th) / 2;
        Paint.round(ctx, x, ty, TRACK, th, th / 2, Ui.alpha(fill, 0.5f));
        Paint.roundBorder(ctx, x, ty, TRACK, th, th / 2, fill);
        int knobSize = th;
        // The knob travels knobSize + 4 = 16px, so at knob01 = 1 it sits at x + 16 and its right
        // edge lands at x + 28, flush with the track end.
        int kx = x + Math.round((knobSize + 4) * knob01);
        Paint.round(ctx, kx, ty, knobSize, knobSize, knobSize / 2, fill);
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (!visible || w <= 0) return;
        Font font = Kit.font();
        boolean on = value.getAsBoolean();
        boolean over = contains(mouseX, mouseY);
        float k = knob.update(on);
        // Only labelled switches brighten on hover; a bare switch keeps hover01 at 0 and its state
        // word stays in the base colour.
        float hover01 = label != null ? hoverAnim.update(over && enabled) : 0f;

        drawTrack(ctx, x, y, h, k, hover01, enabled);

        int labelX = x + TRACK + 4;
        String text = label != null ? label : Strings.onOff(on);
        // The label is clipped to whatever width is left after the track and gap.
        String shown = Paint.fit(font, text, x + w - labelX);
        if (Style.vanilla()) {
            // Plain vanilla text label next to the switch (no hover tint).
            Paint.text(ctx, font, shown, labelX, y + (h - 8) / 2, enabled ? 0xFFFFFFFF : 0xFFA0A0A0, true);
        } else {
            int color = !enabled ? Ui.C_TEXT_OFF : Paint.mix(Ui.C_TEXT_2, Ui.C_TEXT, hover01);
            Paint.midText(ctx, font, shown, labelX, y, h, color, false);
        }

        if (over) {
            // An explicit tooltip wins; otherwise the full text is offered only when fitting
            // clipped it, so an untruncated label gets no tooltip.
            String tip = tooltip != null ? tooltip : (shown.equals(text) ? null : text);
            if (tip != null) Tooltip.offer(this, tip);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // A left click inside the bounds is consumed even when disabled, so it doesn't fall
        // through to widgets beneath.
        if (!contains(e.x(), e.y()) || !Kit.left(e)) return false;
        if (enabled) {
            Vanilla.click();
            // The new value is read fresh from the supplier and not cached, so the toggle follows
            // state changed elsewhere.
            onChange.accept(!value.getAsBoolean());
        }
        return true;
    }
}

package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Ui;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A label + one control, laid out as a single settings row: either the control
 * beside the label (inline, {@link #HEIGHT}) or below it (stacked,
 * {@link #STACKED_HEIGHT}). The control is an arbitrary kit {@link Widget}.
 *
 * <p>An inline control takes at most half the row's width.
 */
@Environment(EnvType.CLIENT)
public final class FormRow extends Widget {

    public static final int HEIGHT = 20;
    public static final int STACKED_HEIGHT = 28;

    private final String label;
    @Nullable private final String tooltip;
    private final Widget control;
    private final int controlW;
    private final boolean stacked;

    private FormRow(String label, @Nullable String tooltip, Widget control,
                    int controlW, boolean stacked) {
        this.label = label;
        this.tooltip = tooltip;
        this.control = control;
        this.controlW = controlW;
        this.stacked = stacked;
    }

    /** Label left, control right-aligned at the content edge. */
    public static FormRow inline(String label, @Nullable String tooltip, Widget control, int controlW) {
        return new FormRow(label, tooltip, control, controlW, false);
    }

    /** Label on its own line, control below at full width — for wide editors. */
    public static FormRow stacked(String label, @Nullable String tooltip, Widget control) {
        return new FormRow(label, tooltip, control, 0, true);
    }

    public int height() { return stacked ? STACKED_HEIGHT : HEIGHT; }

    /** The wrapped control. */
    public Widget control() { return control; }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (stacked) {
            // Stacked layout puts the control 12 px down: a 10 px label line plus a 2 px gap.
            control.setBounds(x, y + 10 + 2, w, Ui.CTRL_H);
        } else {
            // An inline control is capped at half the row; a 300 px row with controlW 200 gets
            // 150.
            int cw = Math.min(controlW, w / 2);
            // The 16 px control is centred vertically; in a 20 px row it starts 2 px down.
            control.setBounds(x + w - cw, y + (h - Ui.CTRL_H) / 2, cw, Ui.CTRL_H);
        }
    }

    @Override
    public void render(GuiContext ctx, int mx, int my) {
        Font font = Kit.font();
        // Inline labels end 6 px left of the control; this can go negative when the row is narrow,
        // hence the max(0) for the hover box.
        int labelW = stacked ? w : (control.x() - 6 - x);
        int labelH = stacked ? 10 : h;
        String shown = Paint.fit(font, label, labelW);
        Paint.midText(ctx, font, shown, x, y, labelH, Ui.C_TEXT, false);
        if (Paint.hit(mx, my, x, y, Math.max(0, labelW), labelH)) {
            // Hovering the label explains the control beneath (or restates the label when there
            // is no description).
            Tooltip.offerLines(this, tooltip == null ? List.of(label) : List.of(label, tooltip),
                    Ui.C_TEXT);
        }
        control.render(ctx, mx, my);
    }

    // -- Input goes straight to the control -

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean dbl) { return control.mouseClicked(click, dbl); }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) { return control.mouseDragged(click, dx, dy); }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) { return control.mouseReleased(click); }

    @Override
    public boolean mouseScrolled(double mx, double my, double amount) { return control.mouseScrolled(mx, my, amount); }

    @Override
    public boolean keyPressed(KeyEvent key) { return control.keyPressed(key); }

    @Override
    public boolean charTyped(CharacterEvent event) { return control.charTyped(event); }

    @Override
    @Nullable
    public TextInput textInput() { return control.textInput(); }
}

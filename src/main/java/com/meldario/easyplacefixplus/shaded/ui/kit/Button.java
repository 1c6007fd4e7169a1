package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Anim;
import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The label button. Ghost = no edge, soft hover wash; Secondary = quiet fill
 * with a faint edge; Primary = accent-coloured label, fill and edge; Danger =
 * the red outline. Disabled is grey text with a faint edge (none for ghost).
 *
 * <p>An optional {@link #glyph} mask sits to the left of the label and an optional
 * {@link #trailing} mask after it; both are drawn in the label colour.
 * {@link #centered} chooses between centring the content and pinning it left.
 *
 * <p>Without an explicit {@link #tooltip} it shows the full label as one when the
 * label had to be clipped.
 */
@Environment(EnvType.CLIENT)
public class Button extends Widget {

    public enum Style { PRIMARY, SECONDARY, DANGER, GHOST }

    /**
     * Alpha factors for fill and edge; hover blends them from idle toward the hover value, or
     * toward full opacity for the edge.
     */
    private static final float FILL_IDLE = 0.16f;
    private static final float FILL_HOVER = 0.28f;
    private static final float EDGE_IDLE = 0.70f;
    private final Anim hoverAnim = new Anim(Ui.ANIM_HOVER_MS);

    protected String label;
    protected Style style;
    protected int accent = Ui.C_ACCENT;
    protected @Nullable String tooltip;
    /** Optional leading glyph mask, stamped before the label. */
    protected String @Nullable [] glyph;
    /** Optional trailing glyph mask, stamped after the label. */
    protected String @Nullable [] trailing;
    /** Center the label (and glyph) in the button; false pins them to the left edge. */
    protected boolean centered = true;
    /**
     * When set on an enabled button, the fill and edge take the accent colour
     * (the style's accent for primary, the default accent otherwise).
     */
    protected boolean selected;
    protected @Nullable Runnable action;
    private boolean pressed;

    public Button(String label, Style style, @Nullable Runnable action) {
        this.label = label;
        this.style = style;
        this.action = action;
    }

    public Button label(String label) { this.label = label; return this; }
    public String label() { return label; }
    public Button style(Style style) { this.style = style; return this; }
    public Button accent(int color) { this.accent = color; return this; }
    public Button tooltip(@Nullable String text) { this.tooltip = text; return this; }
    public Button glyph(String @Nullable [] mask) { this.glyph = mask; return this; }
    public Button trailing(String @Nullable [] mask) { this.trailing = mask; return this; }
    public Button centered(boolean value) { this.centered = value; return this; }
    public Button action(@Nullable Runnable action) { this.action = action; return this; }

    /**
     * Selected state: the face takes the accent colour. A disabled button
     * still draws as disabled.
     */
    public Button selected(boolean value) { this.selected = value; return this; }
    public boolean isSelected() { return selected; }

    /** Label width plus padding and glyphs. */
    public int preferredWidth(Font font) {
        // The 12 is 6 px of padding on each side; labelRoom() and drawFace() assume the same
        // padding.
        int width = font.width(label) + 12;
        if (glyph != null) {
            // The 4 px gap after the leading glyph is only added when there is a label to separate
            // it from.
            width += Glyphs.width(glyph) + (label.isEmpty() ? 0 : 4);
        }
        if (trailing != null) {
            width += Glyphs.width(trailing) + 4;
        }
        return width;
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (!visible || w <= 0 || h <= 0) {
            return;
        }
        Font font = Kit.font();
        boolean over = contains(mouseX, mouseY);
        // The hover animation only rises for enabled buttons, so disabled ones never show a hover
        // wash.
        float hover = hoverAnim.update(over && enabled);

        // Each branch sets fill, edge and label colours; 0 paints nothing.
        boolean down = pressed && over;
        int fill = 0;
        int text;
        int edge;
        if (!enabled) {
            text = Ui.C_TEXT_OFF;
            // Ghost disabled stays edgeless like its idle state.
            edge = style == Style.GHOST ? 0 : Ui.alpha(0x24FFFFFF, 0.5f);
        } else if (selected) {
            int color = style == Style.PRIMARY ? accent : Ui.C_ACCENT;
            text = 0xFFE8E9EC;
            fill = Ui.alpha(color, FILL_IDLE + (FILL_HOVER - FILL_IDLE) * hover);
            edge = color;
        } else {
            switch (style) {
                case PRIMARY -> {
                    text = accent;
                    fill = Ui.alpha(accent, FILL_IDLE + (FILL_HOVER - FILL_IDLE) * hover);
                    edge = Ui.alpha(accent, EDGE_IDLE + (1 - EDGE_IDLE) * hover);
                }
                case DANGER -> {
                    text = Ui.C_DANGER;
                    // Danger has no idle fill: it is zero alpha until hovered, reaching 0.16 at
                    // full hover.
                    fill = Ui.alpha(Ui.C_DANGER, FILL_IDLE * hover);
                    edge = Ui.alpha(Ui.C_DANGER, EDGE_IDLE + (1 - EDGE_IDLE) * hover);
                }
                case GHOST -> {
                    text = Paint.mix(0xFF9AA0A6, 0xFFE8E9EC, hover);
                    fill = Ui.alpha(0x14FFFFFF, hover);
                    edge = 0;
                }
                default -> {
                    text = Paint.mix(0xFF9AA0A6, 0xFFE8E9EC, hover);
                    fill = Ui.alpha(0x14FFFFFF, hover);
                    edge = 0x24FFFFFF;
                }
            }
        }

        // Vanilla mode: button sprite with a fixed label colour per state.
        if (com.meldario.easyplacefixplus.shaded.ui.Style.vanilla()) {
            // Selected buttons stay lit in vanilla mode even when the pointer is away.
            boolean lit = enabled && (over || selected);
            int vText = !enabled ? 0xFFA0A0A0
                : selected ? 0xFFFFFFA0
                : switch (style) {
                    case DANGER -> 0xFFFF5555;
                    default -> 0xFFFFFFFF;
                };
            // Vanilla mode returns after drawing the sprite, so the press darkening and the
            // rounded fill and edge below never apply to it.
            Vanilla.button(ctx, x, y, w, h, enabled, lit);
            drawFace(ctx, font, vText);
            offerTip(font, over);
            return;
        }

        // Press darkens the face one step.
        if (down) {
            // A ghost or danger face with no fill yet gets a faint white press fill, so the press
            // is still visible.
            fill = fill == 0 ? 0x22FFFFFF : Ui.darken(fill, Ui.PRESS_DARKEN);
            text = Ui.darken(text, Ui.PRESS_DARKEN);
        }
        if (fill != 0) {
            Paint.round(ctx, x, y, w, h, 3, fill);
        }
        if (edge != 0) {
            Paint.roundBorder(ctx, x, y, w, h, 3, edge);
        }
        drawFace(ctx, font, text);
        offerTip(font, over);
    }

    /**
     * Offer the tooltip while hovered: the explicit one, or the full label when
     * the drawn label had to be clipped.
     */
    private void offerTip(Font font, boolean over) {
        if (over) {
            String tip = tooltip;
            // The clipped-label fallback uses the same room calculation as drawFace, so the
            // tooltip appears exactly when the label was shortened.
            if (tip == null && font.width(label) > labelRoom()) {
                tip = label;
            }
            Tooltip.offer(this, tip);
        }
    }

    /** Pixels left for the label once glyphs and padding are placed. */
    private int labelRoom() {
        // This can go negative on narrow buttons; drawFace clamps it to 0 before fitting the
        // label.
        int room = w - 12;
        if (glyph != null) {
            room -= Glyphs.width(glyph) + (label.isEmpty() ? 0 : 4);
        }
        if (trailing != null) {
            room -= Glyphs.width(trailing) + 4;
        }
        return room;
    }

    /**
     * Draw the button's content: optional leading {@link #glyph}, the label (clipped
     * to fit), and optional {@link #trailing} glyph. Override for a custom face.
     */
    protected void drawFace(GuiContext ctx, Font font, int color) {
        String shown = Paint.fit(font, label, Math.max(0, labelRoom()));
        int content = font.width(shown);
        if (glyph != null) {
            // The gap test uses the fitted string, so a label clipped to empty drops the gap too.
            content += Glyphs.width(glyph) + (shown.isEmpty() ? 0 : 4);
        }
        if (trailing != null) {
            content += Glyphs.width(trailing) + 4;
        }
        int cx = centered ? x + (w - content) / 2 : x + 6;
        // Keep content that is wider than the button from sliding off the left edge.
        cx = Math.max(cx, x + Math.min(6, Math.max(0, (w - content) / 2)));
        if (glyph != null) {
            // The +1 rounds the vertical centring down a pixel for glyphs whose height parity
            // differs from h.
            Glyphs.draw(ctx, glyph, cx, y + (h - Glyphs.height(glyph) + 1) / 2, color);
            cx += Glyphs.width(glyph) + (shown.isEmpty() ? 0 : 4);
        }
        if (!shown.isEmpty()) {
            Paint.midText(ctx, font, shown, cx, y, h, color, false);
            cx += font.width(shown);
        }
        if (trailing != null) {
            cx += 4;
            Glyphs.draw(ctx, trailing, cx, y + (h - Glyphs.height(trailing) + 1) / 2, color);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (contains(click.x(), click.y()) && Kit.left(click)) {
            if (enabled) {
                // pressed is set only for enabled buttons; a click on a disabled button is still
                // consumed so widgets underneath do not receive it.
                pressed = true;
                Tooltip.reset();
                Vanilla.click();
                if (action != null) {
                    action.run();
                }
            }
            // Any left click inside the bounds returns true whether or not the button is enabled.
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release clears the press, even one outside the button, and returns false so other
        // widgets still see it.
        pressed = false;
        return false;
    }
}

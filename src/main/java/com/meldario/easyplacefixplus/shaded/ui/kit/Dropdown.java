/*
 * Shows the selected value in a bordered button and, on a left click, builds a ContextMenu of
 * every value just below itself, with the current one checked. Picking a row assigns value and
 * then calls onChange with it, while setValue changes value without the callback. The label
 * function is applied to values both for drawing and for sizing. The open menu is tracked only to
 * tint the button while it remains on the Layers stack.
 */
package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Anim;
import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * A single-value chooser as a KIT button that opens a {@link ContextMenu} over
 * {@link Layers} (Esc/click-outside closes). Shows the current value's label and a
 * chevron; the checked item is marked in the menu.
 */
@Environment(EnvType.CLIENT)
public final class Dropdown<T> extends Widget {

    private final Layers layers;
    private final List<T> values;
    private final Function<T, String> label;
    private final Consumer<T> onChange;
    /**
     * Eases toward 1 while the field is hovered and enabled, fading in the background fill.
     */
    private final Anim hoverAnim = new Anim(Ui.ANIM_HOVER_MS);
    private T value;
    private String prefix = "";
    @Nullable private String tooltip;
    /**
     * Last menu opened by expand. It stays set after that menu closes, so render also asks layers
     * whether it is still open.
     */
    @Nullable private ContextMenu open;
    /**
     * Millisecond time the pointer entered the button, or -1 while it is outside; passed to the
     * label marquee as its start time.
     */
    private long overSince = -1;

    public Dropdown(Layers layers, List<T> values, T initial,
                    Function<T, String> label, Consumer<T> onChange) {
        this.layers = layers;
        // List.copyOf takes an unmodifiable snapshot, so the menu's entries cannot change behind
        // the field.
        this.values = List.copyOf(values);
        this.value = initial;
        this.label = label;
        this.onChange = onChange;
    }

    /** A short label drawn before the value inside the button (e.g. "Value: "). */
    public Dropdown<T> prefix(String text) { this.prefix = text; return this; }
    public Dropdown<T> tooltip(@Nullable String t) { this.tooltip = t; return this; }

    public T value() { return value; }
    /** Re-selects silently — no {@code onChange}. */
    public void setValue(T newValue) { this.value = newValue; }

    /** Width to lay the field at: longest entry + prefix + padding + chevron. */
    public int preferredWidth(Font font) {
        int longest = 0;
        // Each label counts for at most 200 px, and longer ones scroll in render. With a 30 px
        // prefix, a 60 px longest label and a chevron c px wide, the result is 30 + 60 + 16 + c.
        for (T value : values) longest = Math.max(longest, Math.min(font.width(label.apply(value)), 200));
        return font.width(prefix) + longest + 12 + 4 + Glyphs.width(Glyphs.CHEVRON_DOWN);
    }

    @Override
    public void render(GuiContext ctx, int mx, int my) {
        // A hidden or zero-width field draws nothing and offers no tooltip.
        if (!visible || w <= 0) return;
        Font font = Kit.font();
        boolean isOpen = open != null && layers.isOpen(open);
        boolean hot = contains(mx, my);
        float hover = hoverAnim.update(hot && enabled);
        boolean vanilla = Style.vanilla();
        if (vanilla) {
            Vanilla.button(ctx, x, y, w, h, enabled, hot || isOpen);
        } else {
            if (hover > 0) Paint.round(ctx, x, y, w, h, 3,
                    Ui.alpha(0x14FFFFFF, hover));
            // The border turns to the accent colour while the menu is open.
            Paint.roundBorder(ctx, x, y, w, h, 3,
                    isOpen ? Ui.C_ACCENT
                            : enabled ? 0x24FFFFFF
                            : Ui.alpha(0x24FFFFFF, 0.5f));
        }
        // The chevron sits 6 px from the right edge, and the text may run to 4 px short of it.
        int chevronX = x + w - 6 - Glyphs.width(Glyphs.CHEVRON_DOWN);
        int textX = x + 6, textR = chevronX - 4;
        int color = vanilla ? Vanilla.buttonText(enabled)
                : enabled ? Ui.C_TEXT : Ui.C_TEXT_OFF;
        String current = label.apply(value);
        // The prefix is drawn only when prefix and value fit together.
        if (!prefix.isEmpty() && font.width(prefix + current) <= textR - textX) {
            Paint.midText(ctx, font, prefix, textX, y, h,
                    vanilla ? 0xFFA0A0A0 : Ui.C_TEXT_3, false);
            textX += font.width(prefix);
        }
        // Long value names scroll on hover rather than cramming into the field.
        if (!hot) overSince = -1;
        else if (overSince < 0) overSince = Util.getMillis();
        // The width left for the value shrinks by the prefix when one was drawn.
        Paint.midMarquee(ctx, font, current, textX, y, h, textR - textX, color, false,
                overSince);
        Glyphs.draw(ctx, Glyphs.CHEVRON_DOWN, chevronX, y + (h - Glyphs.height(Glyphs.CHEVRON_DOWN) + 1) / 2,
                vanilla ? Vanilla.buttonText(enabled)
                        : enabled ? Ui.C_TEXT_2 : Ui.C_TEXT_OFF);
        if (hot) Tooltip.offer(this, tooltip);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean dbl) {
        // Only left clicks inside count; a disabled field still consumes them, so nothing beneath
        // reacts.
        if (!contains(click.x(), click.y()) || !Kit.left(click)) return false;
        if (enabled) { Vanilla.click(); expand(); }
        return true;
    }

    /** Opens the value menu now (also what a click does). */
    public void expand() {
        List<ContextMenu.Item> items = new ArrayList<>();
        for (T candidate : values) {
            // Objects.equals also copes with a null current value. Checked marks are fixed when
            // the menu is built, so setValue while it is open does not move them.
            boolean current = Objects.equals(candidate, value);
            items.add(new ContextMenu.Item(label.apply(candidate), true, false, current, null, () -> {
                // value is assigned before the callback, so onChange can call value() and see the
                // new choice.
                value = candidate;
                onChange.accept(candidate);
            }));
        }
        // The menu opens aligned to the button's left edge and at least as wide as the button.
        open = ContextMenu.below(layers, x, y, w, h, items);
    }
}

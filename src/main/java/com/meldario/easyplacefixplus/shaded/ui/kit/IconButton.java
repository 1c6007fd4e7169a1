package com.meldario.easyplacefixplus.shaded.ui.kit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;

import org.jetbrains.annotations.Nullable;

/**
 * A glyph-only {@link Button}: an icon in a box of at least {@link #size()} with an
 * explanatory tooltip.
 */
@Environment(EnvType.CLIENT)
public class IconButton extends Button {

    /** Minimum side length of the icon box, in pixels. */
    public static int size() { return 14; }

    public IconButton(String[] icon, String tooltip, Button.Style style, @Nullable Runnable action) {
        // An empty label makes the button size and draw from the glyph alone.
        super("", style, action);   // no label text — the glyph IS the label
        this.glyph = icon;
        this.tooltip = tooltip;
    }

    /** The glyph's width plus padding, never below {@link #size()}. */
    @Override
    public int preferredWidth(Font font) {
        // Glyph plus 8 px padding, with a missing glyph still giving the 14 px minimum.
        return Math.max(size(), (glyph == null ? 0 : Glyphs.width(glyph)) + 8);
    }
}

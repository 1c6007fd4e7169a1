/*
 * Builds a popup list of rows, sizes and positions it against the screen size held by Layers, and
 * pushes it onto that stack through open or below. place, render and indexAt walk the items with
 * the same layout (a 2 px top inset, 14 px rows and SEPARATOR_H px separators), so a change to one
 * must be mirrored in the others. Mouse clicks and keyboard keys both end in choose, which takes
 * the menu off the stack before running the row's action. Focus and marquee state persist across
 * frames and are updated while rendering.
 */
package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Context menu: a panel of rows with hover highlight, keyboard selection
 * (Up/Down, Enter/Space), a check column, and disabled items with a tooltip
 * explaining why. Pushed on the {@link Layers} stack, so click-outside
 * dismisses it.
 */
@Environment(EnvType.CLIENT)
public final class ContextMenu implements Popup {

    /**
     * Separator height; the 1 px divider is drawn 3 px into it.
     */
    private static final int SEPARATOR_H = 7;

    /**
     * One row. {@code action == null} with an empty label is a separator;
     * {@code enabled == false} renders the label dimmed. {@code tooltip}
     * (may be null) is offered on hover.
     */
    public record Item(String label, boolean enabled, boolean danger, boolean checked,
                       @Nullable String tooltip, @Nullable Runnable action) {
        public static Item of(String label, Runnable action)          { return new Item(label, true, false, false, null, action); }
        public static Item danger(String label, Runnable action)      { return new Item(label, true, true, false, null, action); }
        public static Item disabled(String label, @Nullable String why) { return new Item(label, false, false, false, why, null); }
        public static Item separator() { return new Item("", false, false, false, null, null); }

        /**
         * Any row with an empty label and no action counts as a separator, not only those built by
         * separator(). Such rows are skipped by focus, choose and width measurement.
         */
        public boolean isSeparator() { return label.isEmpty() && action == null; }

        public Item withTooltip(@Nullable String t) {
            return new Item(label, enabled, danger, checked, t, action);
        }

        @Nullable public String tooltip() { return tooltip; }
        @Nullable public Runnable action() { return action; }
    }

    private final Layers layers;
    private final List<Item> items;
    private int x, y, w, h;
    /**
     * Index into items of the keyboard-selected row, -1 until the first Up/Down; moveFocus only
     * ever sets it to an enabled, non-separator row.
     */
    private int focus = -1;
    /**
     * Row whose label is currently scrolling and the millisecond time it became live. render
     * resets both when the live row changes, so the scroll restarts from the beginning.
     */
    private int marqueeRow = -1;
    private long marqueeSince;

    private ContextMenu(Layers layers, List<Item> items) {
        this.layers = layers;
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list cannot
        // shift the layout; it also rejects null items.
        this.items = List.copyOf(items);
    }

    /** Opens a context menu with its top-left at (anchorX, anchorY), flipped/clamped to
     *  stay on screen. Registers itself on the layer stack. */
    public static ContextMenu open(Layers layers, int anchorX, int anchorY, int minWidth, List<Item> items) {
        ContextMenu menu = new ContextMenu(layers, items);
        // An anchorH of 0 means a flip puts the menu's bottom edge at the anchor point itself.
        menu.place(anchorX, anchorY, minWidth, 0);
        layers.push(menu);
        return menu;
    }

    /** Opens a context menu dropped below an anchor rectangle (aligned to its left). */
    public static ContextMenu below(Layers layers, int anchorX, int anchorY, int anchorW, int anchorH,
                                    List<Item> items) {
        ContextMenu menu = new ContextMenu(layers, items);
        // Passing anchorH lets place flip the menu to sit just above the anchor rectangle when
        // there is no room below.
        menu.place(anchorX, anchorY + anchorH, anchorW, anchorH);
        layers.push(menu);
        return menu;
    }

    private void place(int ax, int ay, int minWidth, int anchorH) {
        Font font = Kit.font();
        int width = minWidth;
        // Width is the widest label (capped at 200 px) plus 12 px padding and the check column,
        // never less than minWidth. Height is a 4 px frame plus 14 per row and SEPARATOR_H per
        // separator, so three rows and one separator give 4 + 42 + 7 = 53.
        int height = 4;
        for (Item item : items) {
            if (item.isSeparator()) { height += SEPARATOR_H; continue; }
            width = Math.max(width, Math.min(font.width(item.label), 200) + 12 + checkRoom());
            height += 14;
        }
        int screenW = layers.screenW(), screenH = layers.screenH();
        // Size is capped at the screen minus a 4 px margin on each side; rows beyond a capped
        // height are clipped by the scissor in render.
        w = Math.min(width, Math.max(0, screenW - 8));
        h = Math.min(height, Math.max(0, screenH - 8));
        this.x = Ui.clamp(ax, 4, Math.max(4, screenW - w - 4));
        int py = ay;
        // Example: screenH 240, h 60, anchor rectangle at y 200 with height 16. py starts at 216,
        // and 276 exceeds 236, so py becomes 216 - 16 - 60 = 140, the menu's bottom meeting the
        // anchor's top; the clamp then keeps it within [4, 176].
        if (py + h > screenH - 4) py = ay - anchorH - h;   // flip above the anchor
        this.y = Ui.clamp(py, 4, Math.max(4, screenH - h - 4));
    }

    /** Space reserved for the check column when any row is checked (kept uniform). */
    private int checkRoom() {
        // Returns at the first checked row; every row then shifts its label by the same amount, so
        // labels line up whether or not they carry the mark.
        for (Item item : items) if (item.checked) return Glyphs.width(Glyphs.CHECK) + 4;
        return 0;
    }

    @Override
    public boolean contains(double mx, double my) {
        // Flooring rather than casting keeps a coordinate such as -0.5 at -1 instead of 0, so
        // points just left of or above the edge stay outside.
        return Paint.hit((int) Math.floor(mx), (int) Math.floor(my), x, y, w, h);
    }

    @Override
    public void render(GuiContext ctx, int mx, int my) {
        Font font = Kit.font();
        boolean vanilla = Style.vanilla();
        if (vanilla) {
            Vanilla.tooltip(ctx, x, y, w, h);
        } else {
            Paint.card(ctx, x, y, w, h, 4, 0xF01A1A20, 0x24FFFFFF);
        }

        // Clips the rows to the panel, which matters when place shrank h below the content height.
        ctx.enableScissor(x, y, x + w, y + h);
        int rowY = y + 2;
        int checkW = checkRoom();
        // While the cursor is over the menu, hover decides which row scrolls; keyboard focus only
        // does so when the mouse is elsewhere.
        boolean mouseOnMenu = contains(mx, my);
        int liveRow = -1;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.isSeparator()) {
                Paint.rect(ctx, x + 4, rowY + 3, w - 8, 1,
                        vanilla ? 0x40FFFFFF : Ui.C_DIVIDER);
                rowY += SEPARATOR_H;
                continue;
            }
            boolean hot = Paint.hit(mx, my, x, rowY, w, 14);
            // Disabled rows get no highlight even when hovered or focused; a focused row under the
            // cursor uses the hover colour.
            if ((hot || i == focus) && item.enabled) {
                Paint.round(ctx, x + 2, rowY, w - 4, 14, Ui.R_ROW,
                        vanilla ? 0x40FFFFFF
                                : (i == focus && !hot) ? Ui.C_ROW_FOCUS : Ui.C_ROW_HOVER);
            }
            int color = !item.enabled
                    ? Ui.C_TEXT_OFF
                    : item.danger ? Ui.C_DANGER
                    : item.checked ? (vanilla ? 0xFFFFFFA0 : Ui.C_ACCENT)
                    : vanilla ? 0xFFFFFFFF : (hot ? Ui.C_TEXT : Ui.C_TEXT_2);
            int labelX = x + 6;
            if (item.checked) {
                Glyphs.draw(ctx, Glyphs.CHECK, labelX,
                        rowY + (14 - Glyphs.height(Glyphs.CHECK)) / 2,
                        vanilla ? 0xFFFFFFA0 : Ui.C_ACCENT);
            }
            // && binds tighter than ||, so this reads: hot, or focused while the mouse is off the
            // menu.
            if (hot || i == focus && !mouseOnMenu) {
                liveRow = i;
                if (marqueeRow != i) { marqueeRow = i; marqueeSince = Util.getMillis(); }
            }
            // Only the live row passes its start time; every other row passes -1.
            Paint.midMarquee(ctx, font, item.label, labelX + checkW, rowY, 14,
                    w - 12 - checkW, color, false, liveRow == i ? marqueeSince : -1);
            // Disabled rows still offer their tooltip, which is how disabled() shows its reason.
            if (hot) Tooltip.offer(item, item.tooltip);
            rowY += 14;
        }
        // With no live row this frame the row is forgotten, so returning to it later restarts the
        // scroll.
        if (liveRow < 0) marqueeRow = -1;
        ctx.disableScissor();
    }

    /**
     * Maps a y coordinate to a row using the same heights as render. It returns -1 above the first
     * row or in the bottom padding, and may return a separator's index, which choose ignores. x is
     * not tested because Layers passes clicks on only when contains holds.
     */
    private int indexAt(double my) {
        int rowY = y + 2;
        for (int i = 0; i < items.size(); i++) {
            int height = items.get(i).isSeparator() ? SEPARATOR_H : 14;
            if (my >= rowY && my < rowY + height) return i;
            rowY += height;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        int index = indexAt(click.y());
        // The left and right buttons both pick a row.
        if (index >= 0 && (Kit.left(click) || Kit.right(click))) choose(index);
        return true;   // claims the whole panel
    }

    private void choose(int index) {
        Item item = items.get(index);
        if (!item.enabled || item.isSeparator()) return;
        // The menu leaves the stack before the action runs, so a popup opened by the action lands
        // on top of whatever remains.
        layers.close(this);
        Vanilla.click();
        if (item.action != null) item.action.run();
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        int k = key.key();
        // 264 = down, 265 = up; 257, 335 and 32 (Enter, keypad Enter, Space) choose the focused row
        if (k == 264 || k == 265) { moveFocus(k == 264 ? 1 : -1); return true; }
        // Enter or Space with nothing focused yet does nothing and is not consumed.
        if ((k == 257 || k == 335 || k == 32) && focus >= 0) {
            choose(focus);
            return true;
        }
        // Unhandled keys fall through, so Layers can close the menu on Escape.
        return false;
    }

    private void moveFocus(int step) {
        // The focusable indices are rebuilt on each call; when there are none, focus stays as it
        // was.
        List<Integer> usable = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).enabled && !items.get(i).isSeparator()) usable.add(i);
        }
        if (usable.isEmpty()) return;
        int at = usable.indexOf(focus);
        int next;
        if (at < 0) next = step > 0 ? 0 : usable.size() - 1;   // first focus starts at an edge
        else next = Math.floorMod(at + step, usable.size());
        focus = usable.get(next);
    }
}

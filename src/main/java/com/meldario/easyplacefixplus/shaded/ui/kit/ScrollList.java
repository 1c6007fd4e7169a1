package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Anim;
import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The shared, virtualised vertical list. Variable row heights, scrolling, a click hit-test,
 * keyboard navigation, and a draggable scroll thumb.
 *
 * {@code T} should implement equals: selection is resolved back to items with {@link List#indexOf}.
 */
@Environment(EnvType.CLIENT)
public class ScrollList<T> extends Widget {

    /** Draws one row. The kit owns background/hover/selection; content is the consumer's job. */
    @FunctionalInterface
    public interface Renderer<T> {
        void render(GuiContext ctx, T item, int index,
                    int rowX, int rowY, int rowW, int rowH, boolean selected, boolean hovered,
                    int mouseX, int mouseY);
    }

    /** Interaction callbacks. All optional — override what you need. */
    public interface Listener<T> {
        /** Selection changed (click or keys). */
        default void select(@Nullable T item, int index) {
        }

        /** Primary action: double-click or Enter. */
        default void activate(T item, int index) {
        }

        /** Secondary action: right click at the event's coordinates (anchor a context menu there). */
        default void context(T item, int index, int mouseX, int mouseY) {
        }

        /**
         * Row-specific click targets (icon glyphs, etc.). Return true to consume the click —
         * it will NOT select the row.
         */
        default boolean click(T item, int index, int rowX, int rowY, int rowW, int rowH, MouseButtonEvent click) {
            return false;
        }
    }

    private final Anim.Pool hoverAnim = new Anim.Pool(Ui.ANIM_HOVER_MS);
    private final List<T> items = new ArrayList<>();
    /**
     * offsets has items.size()+1 entries; offsets[0] is always 0 and the last entry includes the
     * trailing gap. Rebuilt by relayout() whenever items, row height or gap change.
     */
    private int[] offsets = new int[1];        // resolved row tops; offsets[i+1] - offsets[i] == row i's slot (row + gap)
    private Renderer<T> renderer;
    private Listener<T> listener = new Listener<>() {
    };
    /**
     * Row height is asked again at draw and hit-test time, so it must return the same value it
     * returned during relayout or rows and offsets drift apart.
     */
    private ToIntFunction<T> rowHeight = item -> Ui.ROW_H;
    private int gap;
    private String emptyText = "";
    private boolean showSelection = true;

    private int scroll;
    private int selected = -1;
    private boolean focused;
    private boolean dragThumb;
    private int dragGrab;

    public ScrollList(Renderer<T> renderer) {
        this.renderer = renderer;
    }

    // ── configuration ───────────────────────────────────────────────────────

    public ScrollList<T> renderer(Renderer<T> renderer) {
        this.renderer = renderer;
        return this;
    }

    public ScrollList<T> listener(Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    public ScrollList<T> rowHeight(ToIntFunction<T> height) {
        this.rowHeight = height;
        relayout();
        return this;
    }

    /** Vertical spacing between rows (0 = flush rows). Negative values count as 0. */
    public ScrollList<T> gap(int gap) {
        this.gap = Math.max(0, gap);
        relayout();
        return this;
    }

    /** Hides the selection highlight entirely. */
    public ScrollList<T> showSelection(boolean value) {
        this.showSelection = value;
        return this;
    }

    public void setEmptyText(String text) {
        this.emptyText = text == null ? "" : text;
    }

    // ── data ────────────────────────────────────────────────────────────────

    public List<T> items() {
        return items;
    }

    /** Replaces the contents (copying into an owned list) and reconciles selection + scroll. */
    public void setItems(List<T> next) {
        // Capture the selected item before clearing so it can be found again by equals in the new
        // list; if it is gone, selection drops to -1.
        T previous = selectedItem();
        items.clear();
        items.addAll(next);
        // Offsets must be rebuilt before anything reads them; clampScroll depends on the new
        // content height.
        relayout();
        this.selected = previous == null ? -1 : items.indexOf(previous);
        clampScroll();
    }

    /**
     * Example: heights 20, 30 with gap 2 give offsets {0, 22, 54}.
     */
    private void relayout() {
        offsets = new int[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            offsets[i + 1] = offsets[i] + rowHeight.applyAsInt(items.get(i)) + gap;
        }
    }

    /** Total virtual content height (trailing gap excluded). */
    public int contentHeight() {
        // The last offset carries one gap too many; with the example above content height is 54 -
        // 2 = 52.
        return Math.max(0, offsets[items.size()] - (items.isEmpty() ? 0 : gap));
    }

    // ── selection / scroll ──────────────────────────────────────────────────

    public boolean focused() {
        return focused;
    }

    public void setFocused(boolean value) {
        this.focused = value;
    }

    public int selectedIndex() {
        return selected;
    }

    @Nullable
    public T selectedItem() {
        return selected >= 0 && selected < items.size() ? items.get(selected) : null;
    }

    public void setSelectedIndex(int index) {
        this.selected = index >= 0 && index < items.size() ? index : -1;
        if (selected >= 0) ensureVisible(selected);
    }

    public void setSelected(@Nullable T item) {
        setSelectedIndex(item == null ? -1 : items.indexOf(item));
    }

    public int scroll() {
        return scroll;
    }

    public void setScroll(int value) {
        scroll = value;
        clampScroll();
    }

    private boolean scrollable() {
        return contentHeight() > h;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - h);
    }

    private void clampScroll() {
        scroll = Ui.clamp(scroll, 0, maxScroll());
    }

    /** The usable row width: the viewport minus the scrollbar gutter, when scrollable. */
    public int rowWidth() {
        // Subtracts the 4px scrollbar plus 3px of clearance, matching the gutter that mouseClicked
        // treats as the scrollbar.
        return scrollable() ? w - Ui.SCROLL_W - Ui.SCROLL_GAP : w;
    }

    /** Scrolls the least amount needed to bring the row fully into view. */
    public void ensureVisible(int index) {
        // Out-of-range indices are ignored rather than clamped.
        if (index < 0 || index >= items.size()) return;
        int top = offsets[index];
        int bottom = top + rowHeight.applyAsInt(items.get(index));
        // A row taller than the viewport aligns its top, since the top check wins.
        if (top < scroll) scroll = top;
        else if (bottom > scroll + h) scroll = bottom - h;
        clampScroll();
    }

    // ── hit testing ─────────────────────────────────────────────────────────

    /** The row under the point, or -1 for in-between / gutter / out of range. O(log n). */
    public int indexAt(double mouseX, double mouseY) {
        // Returns -1 for points outside the widget, in the gutter, or in the gap below a row.
        if (!contains(mouseX, mouseY)) return -1;
        if (mouseX >= x + rowWidth()) return -1; // the scrollbar gutter is never a row — hover would lie
        // Floor before subtracting so fractional coordinates just above a row edge do not round
        // into it.
        int local = (int) Math.floor(mouseY) - y + scroll;
        int index = firstAtOrAfter(local);
        if (index < 0 || index >= items.size()) return -1;
        int top = offsets[index];
        int height = rowHeight.applyAsInt(items.get(index));
        // firstAtOrAfter matches the whole slot including the gap, so this check rejects points
        // that fall in the gap.
        return local >= top && local < top + height ? index : -1;
    }

    /** First row whose slot (row plus trailing gap) ends after {@code local}; items.size() if none. */
    private int firstAtOrAfter(int local) {
        // Binary search over slot ends; relies on offsets being non-decreasing, which holds while
        // row heights are non-negative.
        int lo = 0;
        int hi = items.size() - 1;
        int found = items.size();
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (offsets[mid + 1] > local) {
                found = mid;
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return found;
    }

    // ── rendering ───────────────────────────────────────────────────────────

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (!visible || w <= 0 || h <= 0) return;
        clampScroll();
        Font font = Kit.font();
        int rowW = rowWidth();

        if (items.isEmpty() && !emptyText.isEmpty()) {
            // The empty text sits near the top of tall lists, at most 40px down, instead of at the
            // exact centre.
            int lineY = y + Math.min(h / 2, 40);
            for (String line : Kit.wrap(font, emptyText, Math.max(0, w - 20))) {
                Paint.midText(ctx, font, line, x + (w - font.width(line)) / 2, lineY, 10, Ui.C_TEXT_2, false);
                lineY += 10;
            }
        }

        // Rows are clipped to the viewport; the scrollbar is drawn after disableScissor.
        ctx.enableScissor(x, y, x + w, y + h);
        // While the scrollbar thumb is dragged the cursor flies off the row axis — without this
        // the hovered row's fill lingers at the stale position mid-drag.
        int hovered = dragThumb ? -1 : indexAt(mouseX, mouseY);
        // Start at the first row whose slot reaches the scroll offset and stop at the first row
        // whose top is below the viewport, so only visible rows are drawn.
        for (int i = Math.max(0, firstAtOrAfter(scroll)); i < items.size(); i++) {
            int top = y + offsets[i] - scroll;
            if (top >= y + h) break;
            T item = items.get(i);
            int height = rowHeight.applyAsInt(item);
            boolean isSelected = showSelection && i == selected;
            boolean isHovered = i == hovered;
            // Every visible row advances each frame — a row arriving under the resting cursor during a
            // scroll fades in from nothing instead of popping.
            float hover = hoverAnim.update(String.valueOf(i), isHovered && !isSelected);

            if (isSelected && Style.vanilla()) {
                Vanilla.selection(ctx, x, top, rowW, height, focused);
            } else if (isSelected) {
                Paint.card(ctx, x, top, rowW, height, Ui.R_ROW, Ui.C_SELECT_FILL, focused ? Ui.C_SELECT_EDGE : 0);
            } else if (hover > 0f) {
                Paint.round(ctx, x, top, rowW, height, Ui.R_ROW, Ui.alpha(Ui.C_ROW_HOVER, hover));
            }

            renderer.render(ctx, item, i, x, top, rowW, height, isSelected, isHovered, mouseX, mouseY);
        }
        ctx.disableScissor();

        drawScrollbar(ctx, mouseX, mouseY);
    }

    private int thumbHeight() {
        // The thumb is proportional to the visible fraction with a 16px minimum. Example: h=100
        // and content 400 give 25.
        return Math.max(Ui.SCROLL_THUMB_MIN, h * h / Math.max(1, contentHeight()));
    }

    private int thumbY() {
        int span = h - thumbHeight();
        int max = maxScroll();
        // Example: h=100, thumb 25 and maxScroll 300 give a span of 75; at scroll 150 the thumb
        // sits 37px down.
        return y + (max == 0 ? 0 : span * scroll / max);
    }

    private int scrollbarX() {
        return x + w - Ui.SCROLL_W;
    }

    private void drawScrollbar(GuiContext ctx, int mouseX, int mouseY) {
        if (!scrollable()) return;
        int sx = scrollbarX();
        int ty = thumbY();
        boolean over = Paint.hit(mouseX, mouseY, sx, ty, Ui.SCROLL_W, thumbHeight());
        if (Style.vanilla()) {
            int vw = 6;
            int vx = sx + Ui.SCROLL_W - vw;
            Vanilla.scrollerTrack(ctx, vx, y, vw, h);
            Vanilla.scrollerThumb(ctx, vx, thumbY(), vw, thumbHeight());
            return;
        }
        Paint.round(ctx, sx, y, Ui.SCROLL_W, h, 2, Ui.C_TRACK);
        Paint.round(ctx, sx, thumbY(), Ui.SCROLL_W, thumbHeight(), 2, dragThumb || over ? Ui.C_THUMB_DRAG : Ui.C_THUMB);
    }

    // ── input ───────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (!contains(click.x(), click.y())) return false;

        // The hit band starts 3px left of the bar, covering the gutter that rowWidth reserves, so
        // that strip never reaches the rows.
        if (scrollable() && click.x() >= scrollbarX() - Ui.SCROLL_GAP) {
            if (Kit.left(click)) {
                int thumbY = thumbY();
                if (click.y() < thumbY || click.y() >= thumbY + thumbHeight()) {
                    // A click on the track outside the thumb pages by (almost) a viewport towards it.
                    scroll += (click.y() < thumbY ? -1 : 1) * Math.max(20, h - 20);
                    clampScroll();
                }
                // A track click also starts a drag from the clicked point, so holding after paging
                // keeps dragging.
                dragThumb = true;
                dragGrab = (int) click.y();
            }
            return true;
        }

        int index = indexAt(click.x(), click.y());
        if (index < 0) return true; // swallow empty space so the panel behind doesn't react
        T item = items.get(index);

        int top = y + offsets[index] - scroll;
        // Row-specific targets get first refusal; consuming the click here skips selection and
        // activation.
        if (listener.click(item, index, x, top, rowWidth(), rowHeight.applyAsInt(item), click)) {
            Vanilla.click();
            return true;
        }

        // Right click selects too, so the context menu refers to the selected row.
        if (Kit.left(click) || Kit.right(click)) choose(index);
        if (Kit.left(click) && doubleClick) {
            Vanilla.click();
            listener.activate(item, index);
        } else if (Kit.right(click)) {
            listener.context(item, index, (int) click.x(), (int) click.y());
        }
        return true;
    }

    private void choose(int index) {
        // Re-choosing the current row neither scrolls nor fires select.
        if (index == selected) return;
        selected = index;
        ensureVisible(index);
        listener.select(selectedItem(), index);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (!dragThumb) return false;
        int delta = (int) click.y() - dragGrab;
        dragGrab = (int) click.y();
        int span = Math.max(1, h - thumbHeight());
        // Scales pixel movement to scroll units by maxScroll/span. Integer division drops the
        // remainder, and because dragGrab is reset every event, slow drags can lose motion.
        scroll += delta * maxScroll() / span;
        clampScroll();
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        boolean was = dragThumb;
        dragThumb = false;
        return was;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
        if (!contains(mouseX, mouseY) || amount == 0 || !scrollable()) return false;
        // One wheel notch moves 66px, a fixed 3 × 22 regardless of row height.
        scroll -= (int) Math.signum(amount) * 3 * 22;
        clampScroll();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        if (!focused || items.isEmpty()) return false;
        int code = key.key();
        // The page size is estimated from the first row's slot only, so it is exact only when rows
        // share one height.
        int page = Math.max(1, h / Math.max(1, rowHeight.applyAsInt(items.getFirst()) + gap));

        int target;
        if (code == 264) { // Down
            // With no selection, moving down starts at the first row and moving up starts at the
            // last.
            target = selected < 0 ? 0 : selected + 1;
        } else if (code == 265) { // Up
            target = selected < 0 ? items.size() - 1 : selected - 1;
        } else if (code == 267) { // Page Down
            target = Math.max(0, selected) + page;
        } else if (code == 266) { // Page Up
            target = Math.max(0, selected) - page;
        } else if (code == 268) { // Home
            target = 0;
        } else if (code == 269) { // End
            target = items.size() - 1;
        } else if (code == 257 || code == 335) { // Enter, keypad Enter
            // Enter with no selection is not consumed.
            if (selected >= 0) listener.activate(items.get(selected), selected);
            return selected >= 0;
        } else {
            return false;
        }
        // Targets past either end clamp to the first or last row rather than wrapping.
        choose(Ui.clamp(target, 0, items.size() - 1));
        return true;
    }
}

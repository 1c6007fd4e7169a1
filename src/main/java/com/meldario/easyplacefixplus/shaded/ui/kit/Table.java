/*
 * Shows rows of T as a sortable grid: a header strip of height HEADER_H sits on top and a
 * ScrollList body fills the rest. setItems keeps an unsorted copy in source, and applySort hands
 * the body a freshly sorted list whenever the items or the sort state change. Each render pass
 * first runs layoutColumns, which writes each column's shown, layoutX and layoutW. The header
 * drawing, renderRow, clickCell and the header click test all read those fields, so layout has to
 * run before any of them; mouseClicked re-runs it for that reason. Body events pass through a
 * wrapping listener that offers each click to the column's onClick before the user's listener.
 */
package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Anim;
import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Data grid: the body of {@link ScrollList} plus a fixed header row (sort
 * indicators, per-column tooltip) and weighted, auto-sizing columns that hide
 * themselves below a width-based breakpoint.
 *
 * <p>A column's content is a text extractor ({@link Column#text}), optionally
 * with an icon, or a {@link Cell} renderer. {@link CellClick} columns get the
 * first chance to handle clicks that land inside them.</p>
 */
@Environment(EnvType.CLIENT)
public final class Table<T> extends Widget {

    /**
     * Header height in pixels; setBounds moves the body down by this much and mouseClicked treats
     * clicks above y + HEADER_H as header clicks.
     */
    private static final int HEADER_H = 16;
    /** Fixed icon size; items are drawn at 16px. */
    private static final int ICON = 16;

    /**
     * Used both for the header title (with its sort arrow) and for cell text; LEFT is handled by
     * the default switch branch.
     */
    public enum Align { LEFT, RIGHT, CENTER }

    /** Custom cell renderer; {@code cx,cy,cw,ch} are the cell bounds. */
    @FunctionalInterface
    public interface Cell<T> {
        /**
         * When a column has a Cell, it replaces all icon and text drawing for that column; hovered
         * is true only when the mouse is inside this one cell.
         */
        void render(GuiContext ctx, T item, int cx, int cy, int cw, int ch,
                    boolean hovered, int mouseX, int mouseY);
    }

    /** Cell click hook, fired only when the click lands inside this column. */
    @FunctionalInterface
    public interface CellClick<T> { boolean click(T item, MouseButtonEvent event); }

    /** A column definition (fluent). */
    public static final class Column<T> {
        private final String title;
        private int width;
        /**
         * flex() forces this to at least 1, so only fixed() columns have weight 0.
         */
        private int weight;          // 0 = fixed width
        /**
         * Only weighted columns use this, and it never takes more than the width still unassigned.
         */
        private int minWidth = 36;
        /**
         * Compared against the table's own width w, not the width passed to layoutColumns; 0 or
         * less never hides the column.
         */
        private int hideBelow;       // hide when table width < this
        private Align align = Align.LEFT;
        private @Nullable Function<T, String> text;
        private @Nullable ToIntFunction<T> color;
        private @Nullable java.util.function.Function<T, ItemStack> icon;
        private @Nullable Function<T, String> tooltip;
        private @Nullable Comparator<T> comparator;
        private @Nullable Cell<T> cell;
        private @Nullable CellClick<T> onClick;
        private @Nullable String headerTooltip;
        /**
         * Direction used when this column's header is clicked while another column (or none) is
         * the sort column.
         */
        private boolean descendingFirst;
        // layout scratch
        private int layoutX, layoutW;
        /**
         * Rewritten by every layoutColumns call; hidden columns keep stale layoutX/layoutW but are
         * skipped wherever shown is checked.
         */
        private boolean shown;

        private Column(String title) { this.title = title; }

        public static <T> Column<T> fixed(String title, int width) {
            Column<T> column = new Column<>(title);
            column.width = width;
            return column;
        }

        public static <T> Column<T> flex(String title, int weight) {
            Column<T> column = new Column<>(title);
            // Clamping keeps a flex column weighted: flex("x", 0) gets weight 1 instead of falling
            // back to a fixed width of 0.
            column.weight = Math.max(1, weight);
            return column;
        }

        public Column<T> minWidth(int value) { minWidth = value; return this; }
        public Column<T> hideBelow(int tableWidth) { hideBelow = tableWidth; return this; }
        public Column<T> align(Align value) { align = value; return this; }
        public Column<T> text(Function<T, String> value) { text = value; return this; }
        public Column<T> color(ToIntFunction<T> value) { color = value; return this; }

        /** Item icon drawn before the text. */
        public Column<T> icon(java.util.function.Function<T, ItemStack> value) { icon = value; return this; }

        public Column<T> tooltip(Function<T, String> value) { tooltip = value; return this; }
        public Column<T> headerTooltip(String value) { headerTooltip = value; return this; }
        public Column<T> sort(Comparator<T> value) { comparator = value; return this; }
        public Column<T> descendingFirst() { descendingFirst = true; return this; }
        public Column<T> cell(Cell<T> value) { cell = value; return this; }
        public Column<T> onClick(CellClick<T> value) { onClick = value; return this; }

        public String title() { return title; }
    }

    /** Invoked when the sort state changes. */
    @FunctionalInterface
    public interface SortListener { void sorted(int columnIndex, boolean descending); }

    private final List<Column<T>> columns = new ArrayList<>();
    private final ScrollList<T> body;
    /**
     * Hover fade for header cells, keyed by "head#" plus the column index.
     */
    private final Anim.Pool hoverAnim = new Anim.Pool(Ui.ANIM_HOVER_MS);
    /**
     * Unsorted copy of the last setItems list; every sort starts from it, so flipping direction or
     * switching columns never compounds earlier orderings.
     */
    private final List<T> source = new ArrayList<>();

    /**
     * -1 means unsorted; applySort also leaves rows unsorted for any index outside the column
     * list.
     */
    private int sortColumn = -1;
    private boolean descending;
    private @Nullable SortListener sortListener;
    /**
     * Starts as an empty anonymous listener using the interface's defaults, so the wrapper below
     * can always delegate to it.
     */
    private ScrollList.Listener<T> outer = new ScrollList.Listener<>() {};

    public Table(int rowHeight) {
        // Every row gets the same height; the body calls renderRow for each visible row.
        this.body = new ScrollList<>(this::renderRow).rowHeight(item -> rowHeight);
        // Route the body's events through us: cell clicks first, then the
        // user's row listener.
        this.body.listener(new ScrollList.Listener<>() {
            @Override public void select(@Nullable T item, int index) { outer.select(item, index); }
            @Override public void activate(T item, int index) { outer.activate(item, index); }
            @Override public void context(T item, int index, int mouseX, int mouseY) { outer.context(item, index, mouseX, mouseY); }
            @Override public boolean click(T item, int index, int x, int y, int w, int h, MouseButtonEvent event) {
                // Short-circuit: when a column's onClick returns true, the outer listener's click
                // is not called.
                return clickCell(item, event) || outer.click(item, index, x, y, w, h, event);
            }
        });
    }

    @SafeVarargs
    public final Table<T> columns(Column<T>... value) {
        // Replacing the columns keeps sortColumn as a bare index, so it now points at whatever
        // column sits at that position.
        columns.clear();
        // List.of throws NullPointerException if any column passed in is null.
        columns.addAll(List.of(value));
        return this;
    }

    public Table<T> listener(ScrollList.Listener<T> value) {
        this.outer = value;
        return this;
    }

    public Table<T> onSort(SortListener value) {
        this.sortListener = value;
        return this;
    }

    public void setEmptyText(String text) { body.setEmptyText(text); }

    /** The underlying body list. */
    public ScrollList<T> body() { return body; }

    public @Nullable T selectedItem() { return body.selectedItem(); }

    public void setSelected(@Nullable T item) { body.setSelected(item); }

    public int sortColumn() { return sortColumn; }

    public boolean descending() { return descending; }

    /** Set the sort state without firing the sort listener. */
    public void setSort(int column, boolean descending) {
        // Not validated; an out-of-range index just yields unsorted rows.
        this.sortColumn = column;
        this.descending = descending;
        applySort();
    }

    /** Replace items, re-applying the active sort. */
    public void setItems(List<T> items) {
        source.clear();
        source.addAll(items);
        applySort();
    }

    private void applySort() {
        List<T> rows = new ArrayList<>(source);
        if (sortColumn >= 0 && sortColumn < columns.size()) {
            Comparator<T> comparator = columns.get(sortColumn).comparator;
            // List.sort is stable, so rows with equal keys keep their source order in both
            // directions.
            if (comparator != null) rows.sort(descending ? comparator.reversed() : comparator);
        }
        body.setItems(rows);
    }

    public void setFocused(boolean value) { body.setFocused(value); }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Height is clamped to 0 when the table is shorter than the header.
        body.setBounds(x, y + HEADER_H, w, Math.max(0, h - HEADER_H));
    }

    /** Compute column geometry for the given table width (fixed + weighted). */
    private void layoutColumns(int width) {
        // First pass: decide visibility and total up fixed widths and weights of shown columns.
        int fixedTotal = 0, weightTotal = 0;
        for (Column<T> column : columns) {
            column.shown = column.hideBelow <= 0 || this.w >= column.hideBelow;
            if (!column.shown) continue;
            if (column.weight > 0) weightTotal += column.weight;
            else fixedTotal += column.width;
        }
        // Width left for weighted columns; 0 when fixed columns already fill or exceed it.
        int remaining = Math.max(0, width - fixedTotal);
        int cx = x;
        int remainingWeight = weightTotal;
        for (Column<T> column : columns) {
            if (!column.shown) continue;
            final int cw;
            if (column.weight > 0) {
                // Sharing out from the remaining width and weight hands rounding leftovers to
                // later columns: with 100px and weights 1 and 2, the first gets 100*1/3 = 33 and
                // the second 67*2/2 = 67, totalling 100.
                int share = remainingWeight == 0 ? 0 : remaining * column.weight / remainingWeight;
                // minWidth can raise the share but never above what remains: share 20, minWidth
                // 36, remaining 50 gives 36.
                cw = Math.max(share, Math.min(column.minWidth, remaining));
                // Subtracting the actual width, not the share, makes later weighted columns absorb
                // any minWidth boost.
                remaining -= cw;
                remainingWeight -= column.weight;
            } else {
                cw = column.width;
            }
            column.layoutX = cx;
            // Clamp so a column never extends past the given width.
            column.layoutW = Math.max(0, Math.min(cw, x + width - cx));
            // Advancing by the unclamped width means columns past the right edge get layoutW 0,
            // and render, renderRow and clickCell do not act on them.
            cx += cw;
        }
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (!visible || w <= 0) return;
        Font font = Kit.font();
        // Laid out against the body's row width so header cells line up with the row cells drawn
        // by renderRow.
        layoutColumns(body.rowWidth());

        // Header row.
        if (Style.vanilla()) {
            Vanilla.headerSeparator(ctx, x, y + HEADER_H - 2, w);
        } else {
            Paint.rect(ctx, x, y + HEADER_H - 1, w, 1, Ui.C_DIVIDER);
        }
        for (int i = 0; i < columns.size(); i++) {
            Column<T> column = columns.get(i);
            if (!column.shown || column.layoutW <= 0) continue;
            boolean sortable = column.comparator != null;
            boolean hover = sortable && Paint.hit(mouseX, mouseY, column.layoutX, y, column.layoutW, HEADER_H);
            // Updated every frame for each drawn column, so the fade runs back down after the
            // mouse leaves.
            float anim = hoverAnim.update("head#" + i, hover);
            if (anim > 0) {
                Paint.round(ctx, column.layoutX, y, column.layoutW, HEADER_H - 1, 3, Ui.alpha(0x14FFFFFF, anim));
            }

            boolean sorted = i == sortColumn;
            String[] arrow = sorted ? (descending ? Glyphs.SORT_DESC : Glyphs.SORT_ASC) : null;
            // The arrow takes its glyph width plus a 2px gap after the title.
            int arrowW = arrow == null ? 0 : Glyphs.width(arrow) + 2;
            // 4px padding on each side plus the arrow; Paint.fit shortens the title to fit this
            // room.
            int room = column.layoutW - 8 - arrowW;
            String title = Paint.fit(font, column.title, room);
            int tw = font.width(title);
            int tx = switch (column.align) {
                // Title plus arrow sit flush right inside 4px padding: layoutX 100, layoutW 80, tw
                // 30, arrowW 8 puts the title at x 138.
                case RIGHT -> column.layoutX + column.layoutW - 4 - tw - arrowW;
                case CENTER -> column.layoutX + (column.layoutW - tw - arrowW) / 2;
                default -> column.layoutX + 4;
            };
            // In vanilla style every header is white; otherwise only the sorted column gets the
            // brighter text color.
            int color = Style.vanilla() ? 0xFFFFFFFF : (sorted ? Ui.C_TEXT : Ui.C_TEXT_3);
            Paint.midText(ctx, font, title, tx, y, HEADER_H, color, Style.vanilla());
            if (arrow != null) {
                Glyphs.draw(ctx, arrow, tx + tw + 2, y + (HEADER_H - Glyphs.height(arrow)) / 2, color);
            }
            // The tooltip is offered for any hovered header, sortable or not: the explicit
            // headerTooltip, else the full title if it was shortened, else null.
            if (Paint.hit(mouseX, mouseY, column.layoutX, y, column.layoutW, HEADER_H)) {
                String text = column.headerTooltip != null ? column.headerTooltip
                        : (!title.equals(column.title) ? column.title : null);
                Tooltip.offer("head#" + i, text);
            }
        }

        body.render(ctx, mouseX, mouseY);
    }

    private void renderRow(GuiContext ctx, T item, int index, int rx, int ry, int rw, int rh,
                           boolean selected, boolean hovered, int mouseX, int mouseY) {
        Font font = Kit.font();
        // Uses the geometry that render computed for this frame before drawing the body.
        for (Column<T> column : columns) {
            if (!column.shown || column.layoutW <= 0) continue;
            int cx = column.layoutX, cw = column.layoutW;
            boolean overCell = Paint.hit(mouseX, mouseY, cx, ry, cw, rh);
            if (column.cell != null) {
                column.cell.render(ctx, item, cx, ry, cw, rh, overCell, mouseX, mouseY);
                continue;
            }
            // Content layout: [icon ICON][4][text].
            int textX = cx + 4;
            // 4px padding on both sides of the cell.
            int maxW = cw - 8;
            if (column.icon != null) {
                ItemStack stack = column.icon.apply(item);
                if (stack != null && !stack.isEmpty()) {
                    ctx.renderItem(stack, textX, ry + (rh - ICON) / 2);
                }
                // Icon space is reserved even when the stack is null or empty, so LEFT-aligned
                // text stays in line across rows.
                textX += ICON + 4;
                maxW -= ICON + 4;
            }
            // A column with neither a cell renderer nor a text extractor draws only its icon.
            if (column.text == null) continue;
            String full = column.text.apply(item);
            String shown = Paint.fit(font, full, maxW);
            int color = column.color != null ? column.color.applyAsInt(item)
                    : (selected ? Ui.C_TEXT : Ui.C_TEXT_2);
            int tw = font.width(shown);
            int tx = switch (column.align) {
                // RIGHT and CENTER are placed from the cell bounds; only LEFT starts after the
                // icon offset.
                case RIGHT -> cx + cw - 4 - tw;
                case CENTER -> cx + (cw - tw) / 2;
                default -> textX;
            };
            Paint.midText(ctx, font, shown, tx, ry, rh, color, false);
            if (overCell) {
                // Same fallback as the header: the column's tooltip function, else the full text
                // when it was shortened, else null.
                String cellTip = column.tooltip != null ? column.tooltip.apply(item) : (!shown.equals(full) ? full : null);
                // Keyed by column title and row index, so each cell gets its own tooltip key.
                Tooltip.offer(java.util.List.of(column.title, index), cellTip);
            }
        }
    }

    private boolean clickCell(T item, MouseButtonEvent event) {
        for (Column<T> column : columns) {
            // Only x is tested; the body has already resolved which row was hit. The first
            // matching column decides the result, even when its hook returns false.
            if (!column.shown || column.onClick == null) continue;
            // Half-open range, so a click on a boundary belongs to the column on the right.
            if (event.x() >= column.layoutX && event.x() < column.layoutX + column.layoutW) {
                return column.onClick.click(item, event);
            }
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks outside the table bounds are left for other widgets.
        if (!contains(event.x(), event.y())) return false;
        if (event.y() < y + HEADER_H) {
            // Non-left clicks on the header are consumed without changing the sort.
            if (!Kit.left(event)) return true;
            // Recomputed here because a click can arrive before any render has laid out the
            // current columns or width.
            layoutColumns(body.rowWidth());
            for (int i = 0; i < columns.size(); i++) {
                Column<T> column = columns.get(i);
                if (!column.shown || column.comparator == null) continue;
                if (event.x() >= column.layoutX && event.x() < column.layoutX + column.layoutW) {
                    // Clicking the current sort column flips the direction; clicking another
                    // starts from that column's descendingFirst. A descending-first column shows
                    // descending on its first click and ascending on the next.
                    descending = i == sortColumn ? !descending : column.descendingFirst;
                    sortColumn = i;
                    applySort();
                    Vanilla.click();
                    // Fires after the rows are re-sorted, with the new column and direction.
                    if (sortListener != null) sortListener.sorted(i, descending);
                    return true;
                }
            }
            // Clicks on non-sortable or empty header space are still consumed.
            return true;
        }
        // Cell clicks in clickCell read layoutX/layoutW, so geometry is refreshed before the body
        // dispatches the click.
        layoutColumns(body.rowWidth());
        return body.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Drag, release, scroll and key input all go straight to the body; the header reacts only
        // to clicks.
        return body.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) { return body.mouseReleased(event); }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaY) {
        return body.mouseScrolled(mouseX, mouseY, deltaY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) { return body.keyPressed(event); }
}

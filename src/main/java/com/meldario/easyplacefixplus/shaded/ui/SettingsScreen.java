package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.KeyCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class SettingsScreen extends GuiBase {
    // ── Remembered per game session ──────────────────────────────────────────────

    /** tab indices remembered per mod, so re-opening returns to the last tab. */
    private static final Map<String, Integer> TAB_MEMORY = new HashMap<>();
    /** scroll offsets remembered per tab, keyed "modid#tab" (or "modid#search"). */
    private static final Map<String, Integer> SCROLL_MEMORY = new HashMap<>();

    // ── Layout sizing ────────────────────────────────────────────────────────────

    private static final int TILE_H = 20;
    private static final int TILE_PITCH = 24;
    private static final int TILE_GAP = 8;

    /** widest a grid tile may get. */
    private static final int TILE_W_MAX = 310;
    private static final int BACK_MIN_W = 34;

    // ── Layout modes ─────────────────────────────────────────────────────────────

    private enum Layout { AELL, GRID, ROWS }

    // ── Model and navigation ─────────────────────────────────────────────────────

    protected final SettingsModel model;
    private final List<Model.Tab> tabs;
    private final ModSwitcher switcher;
    @Nullable
    private String backLabelKey;
    private boolean backHighlighted;
    private Conflicts conflicts;

    // ── Interaction animations ───────────────────────────────────────────────────

    private final Anim.Pool hoverAnim = new Anim.Pool(Ui.ANIM_HOVER_MS);
    private final Anim.Pool knobAnim = new Anim.Pool(Ui.ANIM_KNOB_MS);

    // ── Main window geometry ─────────────────────────────────────────────────────

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int contentX;
    private int contentW;
    /** width of every control column (slider+field or keybind button) */
    private int ctrlW;
    /** whether the per-row reset buttons are shown */
    private boolean showReset;
    /** section headers are only shown when the body is tall enough */
    private boolean showSections;

    // ── Scrolling tab strip ──────────────────────────────────────────────────────

    private int tabsH;
    private int tabStripX;
    private int tabStripW;
    private int tabScroll;
    private int tabScrollMax;

    // ── Status banner, body and footer ───────────────────────────────────────────

    private int statusH;
    private int footerH;
    /** top of the scrollable body */
    private int bodyY;
    /** height of the scrollable body */
    private int bodyH;
    /** total content height of the current tab; owns scroll extent */
    private int contentH;
    private final List<TabBox> tabBoxes = new ArrayList<>();
    /** The laid-out body rows for the current tab (or search). Rebuilt in {@link #layout()}. */
    private final List<Row> rows = new ArrayList<>();
    /** The layout the rows were built for: a style change afterwards forces a rebuild. */
    @Nullable
    private Layout builtLayout;
    /** Enabled option rows, in order, for keyboard focus. */
    private final List<Row> focusRows = new ArrayList<>();

    // ── Header search controls ───────────────────────────────────────────────────

    @Nullable
    private Model.Status status;
    /** effective header title after fallback */
    private String headerTitle = "";
    private int searchX;
    private int searchW;
    private final List<HeadBox> headBoxes = new ArrayList<>();
    @Nullable
    private HeadBox moreBox;
    private final List<Model.HeaderButton> hidden = new ArrayList<>();

    private int backX;
    private int backW;
    private int tabResetX;
    private int tabResetW;
    private String tabResetLabel = "";
    private int allResetX;
    private int allResetW;

    // ── States ───────────────────────────────────────────────────────────────────

    private int tab;
    private int scroll;
    /* focus cursor into focusRows, or -1 */
    private int focus = -1;
    private boolean searchFocus;
    private String search = "";

    // ── Edit, slider, and keybind-capture state ──────────────────────────────────

    @Nullable
    private Row editRow;
    private String editText = "";
    @Nullable
    private Row captureRow;
    /** keys the row held before capture began, restored if capture is cancelled. */
    private List<Integer> captureKeys = List.of();
    @Nullable
    private Row dragRow;
    private boolean dragScroll;
    private int dragScrollGrab;

    // ── Click feedback and header menu ───────────────────────────────────────────

    @Nullable
    private Row pressedRow;
    private boolean dropdownOpen;

    // ── Time-based UI states ─────────────────────────────────────────────────────

    /** deadline for the second click of Reset All; 0 when not confirming. */
    private long confirmAllUntil;
    private long blinkUntil;
    private long jumpUntil;
    /** the option key to outline after jumpTo, until jumpUntil passes. */
    @Nullable
    private String jumpKey;

    /** tooltip target under the pointer, and when the pointer arrived on it. */
    private long hoverSince;
    @Nullable
    private Object hoverTarget;

    public SettingsScreen(SettingsModel model) {
        this.model = model;
        this.tabs = model.tabs();
        this.title = model.modName();
        // Restores the last tab used for this mod, corrected by contentTab in case the stored
        // index is out of range or now points at an opens-tab.
        this.tab = contentTab(TAB_MEMORY.getOrDefault(model.modId(), 0));
        this.conflicts = Conflicts.scan(allKeybindOptions(), this::nameOf, model.maliModName());
        this.switcher = new ModSwitcher(model.modId());
    }

    /**
     * @param key display key translated before use; {@code null} keeps the localized close label.
     */
    public SettingsScreen backLabel(@Nullable String key) {
        this.backLabelKey = key;
        return this;
    }

    /**
     * @param index selected content tab; tabs that open another screen are never selected here.
     */
    public SettingsScreen showTab(int index) {
        this.tab = contentTab(index);
        return this;
    }

    /**
     * @param key key of the tab to show.
     */
    public SettingsScreen showTab(String key) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).key.equals(key)) return showTab(i);
        }
        return this;
    }

    public int tabCount() {
        return tabs.size();
    }

    /**
     * @param value whether the back button is drawn accented.
     */
    public SettingsScreen highlightBack(boolean value) {
        this.backHighlighted = value;
        return this;
    }

    // ── Initialization and layout ────────────────────────────────────────────────

    @Override
    public void initGui() {
        super.initGui();
        conflicts = Conflicts.scan(allKeybindOptions(), this::nameOf, model.maliModName());
        // The stored scroll may exceed the new content height. layout() ends with a clamp that
        // fixes that.
        scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
        layout();
        // Needs the tab boxes that layout() just rebuilt.
        showTabInStrip(tab);
    }

    private void layout() {
        // in a small window, or when asked to, the panel is the whole window
        panelW = width >= 380 && !fullscreen() ? Math.min(panelWant(), width) : width;
        // the panel is pinned to the top-left corner
        panelX = 0;
        panelY = 0;
        panelH = height;
        contentX = panelX + 8;
        contentW = panelW - 16;
        // narrow panels get a narrower control column
        ctrlW = panelW < Ui.PANEL_TIGHT ? Ui.CTRL_W_TIGHT : Ui.CTRL_W;
        showReset = panelW >= 240;
        footerH = height < Ui.WINDOW_SHORT ? Ui.FOOTER_H_TIGHT : Ui.FOOTER_H;
        layoutHeader();
        layoutTabs();
        status = model.status();
        statusH = status == null ? 0 : Ui.STATUS_H;
        // The body starts under the 26px header, the tab strip and the 14px banner, when the
        // banner is present.
        bodyY = panelY + Ui.HEADER_H + tabsH + statusH;
        // The body gets what is left after the 26px header, the tab strip, the optional banner and
        // the footer. It is floored at 0 so a tiny window cannot produce a negative height, which
        // would break the scroll math.
        bodyH = Math.max(0, panelH - Ui.HEADER_H - tabsH - statusH - footerH);
        // Section headers are dropped below 60px of body height. In that case buildRows emits
        // option rows only.
        showSections = bodyH >= Ui.BODY_MIN_FOR_SECTIONS;
        buildRows();
        layoutFooter();
        switcher.layout(width, panelX + panelW);
        clampScroll();
    }

    /**
     * Preferred panel width: wide enough for the tab strip, at least 360 and capped at two thirds
     * of the window (or 360, whichever is larger).
     */
    private int panelWant() {
        // Example: a 900px window caps the panel at 600. A 300px window caps it at 360, because
        // the Math.max keeps the floor. With a strip wanting 450, the panel becomes min(max(360,
        // 450), 600) = 450.
        int cap = Math.max(360, width * 2 / 3);
        return Math.min(Math.max(360, tabsWant()), cap);
    }

    /** Whether the model asks for the panel to fill the window. */
    private boolean fullscreen() {
        Values.Bool value = model.fullscreen();
        return value != null && value.get();
    }

    /** Width needed to show the whole tab strip on one line at the tightest pad. */
    private int tabsWant() {
        // Measured at pad 4, plus 16 for the 8px content inset on each side. An empty tab list
        // asks for nothing, so panelWant falls back to 360.
        return tabs.isEmpty() ? 0 : stripWidth(4, Integer.MAX_VALUE) + 16;
    }

    /** Lays out the single-line tab strip, tightening padding, then truncating labels, then scrolling. */
    private void layoutTabs() {
        tabBoxes.clear();
        // single line of fixed height
        tabsH = Ui.TABS_H;
        tabStripX = contentX;
        tabStripW = contentW;
        tabScrollMax = 0;
        if (tabs.isEmpty()) {
            tabScroll = 0;
            return;
        }
        // tighten the padding first, then truncate labels if the strip is still too wide
        int pad = Ui.TAB_PAD_X;
        // Narrows the padding one pixel at a time, from 8 down to a floor of 2, stopping at the
        // first pad where the untruncated strip fits. If the strip still overflows at pad 2,
        // labels get truncated below.
        for (; pad > Ui.TAB_PAD_X_MIN && stripWidth(pad, Integer.MAX_VALUE) > contentW; pad--) ;
        // Labels are truncated only when the tightest padding still does not fit.
        // Integer.MAX_VALUE means Paint.fit leaves every label whole.
        int budget = stripWidth(pad, Integer.MAX_VALUE) <= contentW
                ? Integer.MAX_VALUE : labelBudget(pad);
        int y = panelY + Ui.HEADER_H;
        int offset = 0;
        for (int i = 0; i < tabs.size(); i++) {
            Model.Tab modelTab = tabs.get(i);
            String full = Strings.plain(modelTab.key);
            String label = Paint.fit(font, full, budget);
            int w = font.width(label) + pad * 2 + iconRoom(modelTab.icon)
                    + opensRoom(modelTab);
            tabBoxes.add(new TabBox(i, label, full, offset, y, w, pad, modelTab.icon));
            offset += w;
        }
        // The strip fills the content span. The side insets exist so the arrows have somewhere
        // to sit, so reserve that space only once the arrows are actually needed.
        if (offset > contentW) {
            tabStripX = contentX + Ui.TAB_ARROW_W;
            tabStripW = Math.max(0, contentW - 20);
        }
        // Scrolling is measured against the narrowed strip, so the last tab can be scrolled fully
        // into view.
        tabScrollMax = Math.max(0, offset - tabStripW);
        clampTabScroll();
    }

    /** painted width of the whole strip at a pad and a label budget. */
    private int stripWidth(int pad, int budget) {
        int total = 0;
        for (Model.Tab modelTab : tabs) {
            total += Math.min(font.width(Strings.plain(modelTab.key)), budget) + pad * 2
                    + iconRoom(modelTab.icon) + opensRoom(modelTab);
        }
        return total;
    }

    /** Largest label width budget at which the strip fits, but never below 26. */
    private int labelBudget(int pad) {
        int high = 0;
        for (Model.Tab modelTab : tabs) {
            high = Math.max(high, font.width(Strings.plain(modelTab.key)));
        }
        // Binary search for the largest budget that makes the strip fit.
        int low = Ui.TAB_LABEL_MIN;
        int best = low;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (stripWidth(pad, mid) <= contentW) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }

    /** where a tab actually paints: the strip origin plus its offset, minus the strip scroll. */
    private int tabDrawX(TabBox box) {
        return tabStripX + box.x - tabScroll;
    }

    private void clampTabScroll() {
        tabScroll = Ui.clamp(tabScroll, 0, tabScrollMax);
    }

    /** Scrolls the strip so the given tab is fully visible. */
    private void showTabInStrip(int index) {
        // Does nothing when the strip fits or when the index has no box, for example while the tab
        // list is empty.
        if (tabScrollMax <= 0 || index < 0 || index >= tabBoxes.size()) return;
        TabBox box = tabBoxes.get(index);
        if (box.x < tabScroll) tabScroll = box.x;
        else if (box.x + box.w > tabScroll + tabStripW) tabScroll = box.x + box.w - tabStripW;
        clampTabScroll();
    }

    /** Vertical position of the tab-strip arrow glyphs. */
    private int tabArrowY() {
        return panelY + Ui.HEADER_H + 6;
    }

    // ── Header search controls ───────────────────────────────────────────────────────────

    private void layoutHeader() {
        headBoxes.clear();
        hidden.clear();
        moreBox = null;
        List<Model.HeaderButton> all = model.headerButtons();
        // Title degrades in steps before any button is hidden: a name-less "Settings" reads as
        // less broken than buttons silently vanishing.
        String full = model.modName() + " \u00b7 " + Strings.t("settings");
        String[] variants = {full, model.modName(), Strings.t("settings")};
        // At most three buttons are shown at first. The rest start folded into the More menu.
        int shown = Math.min(all.size(), Ui.HEAD_BTN_MAX);
        boolean needMore = all.size() > shown;
        outer:
        while (true) {
            for (String variant : variants) {
                // the search field narrows before any button is hidden
                for (int sw : new int[]{Ui.SEARCH_W, Ui.SEARCH_W_TIGHT}) {
                    int titleW = font.width(variant) + iconW();
                    // Reserve room for the actual button widths and inter-button gaps.
                    int need = buttonsWidth(all, shown, needMore);
                    // Width left for buttons after the title, a 6px gap after the title, the
                    // search field and a 4px gap before the buttons, if there are any buttons.
                    int avail = contentW - titleW - 6 - sw - (need > 0 ? Ui.HEAD_BTN_GAP : 0);
                    if (need <= avail) {
                        headerTitle = variant;
                        searchW = sw;
                        break outer;
                    }
                }
            }
            // When nothing fits even with zero buttons shown, the shortest title and the narrow
            // search field are used anyway, and every button goes into More.
            if (shown == 0) {
                headerTitle = variants[2];
                searchW = Ui.SEARCH_W_TIGHT;
                break;
            }
            shown--;
            needMore = all.size() > shown;
        }
        placeHeaderButtons(all, shown, needMore, searchW);
    }

    /**
     * Total width of all visible header controls, including the more button and gaps.
     */
    private int buttonsWidth(List<Model.HeaderButton> all, int shown, boolean needMore) {
        int total = 0;
        for (int i = 0; i < shown; i++) {
            total += headButtonWidth(Strings.plain(all.get(i).labelKey()));
        }
        if (needMore) total += headButtonWidth(Strings.t("more"));
        int count = shown + (needMore ? 1 : 0);
        // Buttons are separated by 4px gaps, one fewer than the button count.
        return count == 0 ? 0 : total + (count - 1) * Ui.HEAD_BTN_GAP;
    }

    /** Width of the optional header logo slot: icon plus a gap, or 0 for none. */
    private int iconW() {
        return model.icon() == null ? 0 : 22;
    }

    /** Width of a header button with the given label. */
    private int headButtonWidth(String label) {
        return font.width(label) + 12;
    }

    /** placed right-to-left from the search box; those that do not fit fold into `more`. */
    private void placeHeaderButtons(List<Model.HeaderButton> all, int shown, boolean needMore, int sw) {
        searchX = contentX + contentW - sw;
        // Buttons are placed leftwards from 4px left of the search field, with More nearest the
        // field and the others in reverse order.
        int cursor = searchX - Ui.HEAD_BTN_GAP;
        if (needMore) {
            int w = headButtonWidth(Strings.t("more"));
            cursor -= w;
            moreBox = new HeadBox(null, Strings.t("more"), cursor, w, false);
            cursor -= Ui.HEAD_BTN_GAP;
            for (int i = shown; i < all.size(); i++) hidden.add(all.get(i));
        }
        for (int i = shown - 1; i >= 0; i--) {
            Model.HeaderButton button = all.get(i);
            String label = Strings.plain(button.labelKey());
            int w = headButtonWidth(label);
            cursor -= w;
            headBoxes.add(new HeadBox(button, label, cursor, w, button.foreign()));
            cursor -= Ui.HEAD_BTN_GAP;
        }
    }

    /**
     * Positions the footer buttons, shortening the tab-reset label and the back button to fit.
     */
    private void layoutFooter() {
        int y = footerTop();
        int right = contentX + contentW;
        String back = backLabelKey == null ? Strings.t("close")
                : Strings.t("back", Strings.plain(backLabelKey));
        backX = contentX;
        backW = font.width(back) + 12;
        String all = Strings.t("reset.all");
        allResetW = font.width(all) + 12;
        allResetX = right - allResetW;
        int changed = changedInTab(tab);
        // Full label when it fits; otherwise degrade in steps to leave room for the back button
        String[] chain = {Strings.t("reset.tab", changed),
                Strings.t("reset.tab.short", changed),
                Strings.t("reset.tab.tiny", changed)};
        tabResetLabel = chain[0];
        tabResetW = font.width(tabResetLabel) + 12;
        for (String candidate : chain) {
            int w = font.width(candidate) + 12;
            // Stop at the first label that leaves the back button at least BACK_MIN_W.
            int roomForBack = allResetX - 6 - w - 6 - backX;
            tabResetLabel = candidate;
            tabResetW = w;
            if (roomForBack >= BACK_MIN_W) break;
        }
        tabResetX = allResetX - 6 - tabResetW;
        // Never let the tab reset eat back's floor while that floor exists: on windows too narrow
        // to afford it, the honest outcome is that reset yields space, not that back vanishes.
        int minBack = Math.min(BACK_MIN_W, Math.max(0, contentW / 3));
        if (backX + minBack + 6 > tabResetX) {
            int deficit = backX + minBack + 6 - tabResetX;
            // The tab reset shrinks by the deficit but never below 12px, which is just its
            // padding.
            tabResetW = Math.max(12, tabResetW - deficit);
            tabResetX = allResetX - 6 - tabResetW;
        }
        tabResetLabel = Paint.fit(font, tabResetLabel, Math.max(0, tabResetW - 12));
        // Keep back clear of what landed after it, clamping to zero rather than going negative.
        if (backX + backW > tabResetX - 6) backW = Math.max(0, tabResetX - 6 - backX);
        footerBackLabel = Paint.fit(font, back, Math.max(0, backW - 12));
        footerY = y;
    }

    /** Width of the confirmation question plus its gap. */
    private int confirmAskW() {
        return font.width(Strings.t("confirm.ask")) + 4;
    }

    private int confirmYesX() {
        return confirmX() + Ui.BUTTON_PAD_X + confirmAskW();
    }

    private int confirmNoX() {
        return confirmYesX() + font.width(Strings.t("confirm.yes")) + 4;
    }

    private int confirmW() {
        return confirmAskW() + font.width(Strings.t("confirm.yes")) + 4
                + font.width(Strings.t("confirm.no")) + 12;
    }

    private int confirmX() {
        // The confirmation is right-aligned and is as wide as either Reset All or itself,
        // whichever is wider.
        return contentX + contentW - Math.max(allResetW, confirmW());
    }

    /** Whether the reset-all confirmation is still armed. */
    private boolean confirming() {
        return Util.getMillis() < confirmAllUntil;
    }

    private String footerBackLabel = "";
    private int footerY;

    /** Top of the 16px footer buttons, centred in the footer. */
    private int footerTop() {
        // Centres a 16px button in the footer. Example: footerH 24 puts it 4px below the footer
        // top.
        return panelY + panelH - footerH + (footerH - Ui.BUTTON_H) / 2;
    }

    // ── Row generation ───────────────────────────────────────────────────────────

    private void buildRows() {
        builtLayout = layoutMode();
        rows.clear();
        focusRows.clear();
        int y = 0;
        if (!search.isEmpty()) {
            // Search runs over every tab, with Locale.ROOT lowercasing and no section headers.
            String needle = search.toLowerCase(Locale.ROOT);
            for (Model.Tab modelTab : tabs) {
                String prefix = Strings.plain(modelTab.key);
                for (Model.Section section : modelTab.sections) {
                    int swatchCol = swatchCol(section);
                    for (Model.Option option : section.options) {
                        int[] match = match(option, needle);
                        if (match == null) continue;
                        Row row = Row.option(option, section, prefix, match[0], match[1]);
                        // the swatch column comes from the section on both paths
                        row.swatchCol = swatchCol;
                        row.indent = 0;
                        row.h = rowHeight(option);
                        row.y = y;
                        y += row.h + Ui.ROW_GAP;
                        rows.add(row);
                    }
                }
            }
        } else if (!tabs.isEmpty()) {
            Model.Tab modelTab = tabs.get(tab);
            boolean first = true;
            for (Model.Section section : modelTab.sections) {
                if (showSections) {
                    // Sections after the first are separated by 10px.
                    if (!first) y += Ui.SECTION_PAD_TOP;
                    Row header = Row.section(section);
                    header.y = y;
                    header.h = Ui.SECTION_H;
                    y += Ui.SECTION_H;
                    rows.add(header);
                    y += Ui.SECTION_PAD_BOTTOM;
                }
                int swatchCol = swatchCol(section);
                for (Model.Option option : section.options) {
                    Row row = Row.option(option, section, null, -1, 0);
                    row.swatchCol = swatchCol;
                    row.indent = option.child ? Ui.INDENT : 0;
                    row.h = rowHeight(option);
                    row.y = y;
                    y += row.h + Ui.ROW_GAP;
                    rows.add(row);
                }
                first = false;
            }
        }
        // Every row adds its height plus a 2px gap, so the trailing gap is taken back off. An
        // empty list yields 0, not -2.
        contentH = Math.max(0, y - Ui.ROW_GAP);
        // Grid mode repositions the same rows into tiles, and its height replaces the list height
        // computed above.
        if (layoutMode() == Layout.GRID) contentH = gridRows();

        for (Row row : rows) {
            if (row.kind != Row.Kind.OPTION || row.option == null) continue;
            // Gated rows never reach focusRows: the user cannot act on them.
            if (row.option.gate.get() != null) continue;
            focusRows.add(row);
        }
        // Keeps the focus cursor inside the rebuilt list. With no focusable rows this leaves focus
        // at -1.
        if (focus >= focusRows.size()) focus = focusRows.size() - 1;
        // Rebinds in-flight edit, capture, drag and press states to the new Row objects, matched
        // by option identity. Without this they would point at rows no longer drawn or hit-tested.
        // An option that is no longer listed clears the state.
        editRow = rowFor(editRow);
        captureRow = rowFor(captureRow);
        dragRow = rowFor(dragRow);
        pressedRow = rowFor(pressedRow);
    }

    /** Layout used by the current style. */
    private static Layout layoutMode() {
        // The non-vanilla style uses AELL. The vanilla style uses GRID, or ROWS when the plus
        // variant is active.
        return !Style.vanilla() ? Layout.AELL : Style.vanillaPlus() ? Layout.ROWS : Layout.GRID;
    }

    /**
     * Width of one grid column: half the content span less the gap, capped at TILE_W_MAX.
     */
    private int tileW() {
        // Example: contentW 500 gives (500 - 8) / 2 = 246. Very wide panels stop at 310, and a
        // negative result is floored to 0.
        return Math.max(0, Math.min(TILE_W_MAX, (contentW - TILE_GAP) / 2));
    }

    /**
     * Places rows as two-column tiles; headers and cards span the full width. Returns the content height.
     */
    private int gridRows() {
        int colW = tileW();
        // centre the tile pair itself in the content span
        int left = contentX + (contentW - (colW * 2 + TILE_GAP)) / 2;
        int y = 0;
        int col = 0;
        boolean first = true;
        for (Row row : rows) {
            // Headers and cards span the full content span; a header also aligns tiles to a fresh row.
            boolean wide = row.kind == Row.Kind.SECTION || row.option == null || row.option.card != null;
            // A full-width row cannot share a line with a left-hand tile, so an open tile row is
            // closed first.
            if (wide && col == 1) {
                y += TILE_PITCH;
                col = 0;
            }
            if (row.kind == Row.Kind.SECTION) {
                if (!first) y += Ui.SECTION_PAD_TOP;
                row.y = y;
                row.h = Ui.SECTION_H;
                y += Ui.SECTION_H + Ui.SECTION_PAD_BOTTOM;
            } else if (wide) {
                row.x = contentX;
                row.w = contentW;
                row.y = y;
                y += row.h + Ui.ROW_GAP;
            } else {
                row.x = left + col * (colW + TILE_GAP);
                row.w = colW;
                row.y = y;
                row.h = TILE_H;
                if (col == 1) y += TILE_PITCH;
                col = 1 - col;
            }
            first = false;
        }
        // A lone tile in the left column still occupies a full row.
        if (col == 1) y += TILE_PITCH;
        // Takes back the spacing TILE_PITCH adds beyond TILE_H (24 - 20 = 4) after the last tile
        // row. An empty grid yields 0.
        return Math.max(0, y - 4);
    }

    /** width of the reset button in rows mode; 0 when the panel is too narrow to spare one. */
    private int plusResetW() {
        // The reset button is at least 40px wide, so short translations still give a usable
        // target.
        return showReset ? Math.max(40, font.width(Strings.t("reset.short")) + 12) : 0;
    }

    /**
     * The same option in the rebuilt list, or null. Drag and capture must not call the option gone
     * just because an unrelated mutation rebuilt the list, and must not address a dead row either.
     */
    @Nullable
    private Row rowFor(@Nullable Row previous) {
        if (previous == null || previous.option == null) return null;
        for (Row row : rows) if (row.option == previous.option) return row;
        return null;
    }

    /**
     * Cards choose their own height; rows with a hard keybind conflict get room for a second line.
     */
    private int rowHeight(Model.Option option) {
        if (option.card != null) return option.card.height(contentW);
        Conflicts.Hit hit = conflicts.get(option.key);
        // A hard conflict adds 10px for a second line that names the conflict.
        return hit != null && hit.hard() ? Ui.ROW_H_CONFLICT : Ui.ROW_H;
    }

    /**
     * Toggles a boolean option, asking first when enabling it needs confirmation.
     */
    private void flip(Model.Option option) {
        Values.Bool value = option.bool;
        if (value == null) return;
        // Turning an option on can be deferred to a confirmation callback. Turning it off always
        // happens immediately.
        if (!value.get() && option.confirmEnable != null) {
            option.confirmEnable.accept(() -> { value.set(true); afterChange(); });
            return;
        }
        value.set(!value.get());
        afterChange();
    }

    /**
     * Small warning triangle with an exclamation mark; {@code color} carries the dimmed state.
     */
    public static void drawWarning(GuiContext ctx, int x, int y, int color) {
        // triangle widening downwards
        int[] widths = {1, 3, 3, 5, 5, 7, 7, 9};
        for (int row = 0; row < widths.length; row++) {
            int w = widths[row];
            // Centres each stripe on a 9px-wide box. Example: a stripe of width 3 starts 3px in.
            Paint.rect(ctx, x + (9 - w) / 2, y + row, w, 1, color);
        }
        int ink = 0xFF1A1A1F;
        Paint.rect(ctx, x + 4, y + 2, 1, 3, ink);
        Paint.rect(ctx, x + 4, y + 6, 1, 1, ink);
    }

    /**
     * width a section reserves for the swatch column: only when something in it paints one.
     */
    private int swatchCol(Model.Section section) {
        for (Model.Option option : section.options) {
            // Twelve pixels are reserved when any option in the section shows a swatch or a
            // warning, so every name in the section starts at the same x.
            if (option.swatch.getAsInt() != 0 || option.warning) return Ui.SWATCH_COL;
        }
        return 0;
    }

    /** Screen y of a row, after scrolling. */
    private int rowTop(Row row) {
        return bodyY + row.y - scroll;
    }

    /** left edge of the control column (right-aligned before the reset button).*/
    private int ctrlX() {
        int right = contentX + contentW;
        if (layoutMode() == Layout.ROWS) {
            int reset = plusResetW();
            // Rows mode puts the control column left of the reset button and a 4px gap. Other
            // modes reserve a fixed 20px for the 14px reset glyph.
            return right - (reset > 0 ? reset + 4 : 0) - ctrlW;
        }
        return right - (showReset ? 20 : 0) - ctrlW;
    }

    private int resetX() {
        if (layoutMode() == Layout.ROWS) return contentX + contentW - plusResetW();
        return contentX + contentW - Ui.RESET_W;
    }

    /** Whether the reset button paints for this option (one rule, two users: paint and hit test).
     */
    private boolean resetShown(Model.Option option) {
        // Keybinds always offer reset, because the comparison to the default is not used for them.
        return showReset && (!option.isDefault() || option.kind == Model.Kind.KEYBIND);
    }

    /** Width left for the option name before the control column.
     */
    private int nameW(Row row) {
        // Six pixels separate the name from the control.
        return Math.max(0, ctrlX() - 6 - (contentX + row.indent + row.swatchCol));
    }

    // ── Drawing ──────────────────────────────────────────────────────────────────────────────

    /**
     * Color of the warning triangle.
     */
    public static final int C_WARNING_SIGN = 0xFFF5C542;

    protected void drawScreenBackground(GuiContext ctx, int mouseX, int mouseY) {
        // a style change switches the layout mode, so rebuild
        if (builtLayout != null && builtLayout != layoutMode()) layout();
        // relayout when the status banner appears or disappears, or the header buttons change
        Model.Status now = model.status();
        int wanted = now == null ? 0 : Ui.STATUS_H;
        // Any change in banner height or header button count requires a full layout. Otherwise the
        // fresh status object is just swapped in.
        if (wanted == statusH && !headerButtonsChanged()) {
            status = now;
        } else {
            layout();
        }
        if (Style.vanilla()) {
            Vanilla.screen(ctx, width, height);
            Vanilla.panel(ctx, panelX, panelY, panelW, panelH);
            return;
        }
        Paint.rect(ctx, 0, 0, width, height, Ui.C_DIM);
        Paint.rect(ctx, panelX, panelY, panelW, panelH, Ui.C_PANEL);
        Paint.rect(ctx, panelX + panelW - 1, panelY, 1, panelH, Ui.C_PANEL_EDGE);
    }

    protected void drawTitle(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
    }

    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        drawHeader(ctx, mouseX, mouseY);
        drawTabs(ctx, mouseX, mouseY);
        drawStatus(ctx, mouseX, mouseY);
        drawBody(ctx, mouseX, mouseY);
        drawFooter(ctx, mouseX, mouseY);
        // drawn last: the menu lays over footer and body rather than being clipped by them.
        if (dropdownOpen) drawDropdown(ctx, mouseX, mouseY);
        switcher.render(ctx, mouseX, mouseY);
    }

    private void drawHeader(GuiContext ctx, int mouseX, int mouseY) {
        if (Style.vanilla()) {
            Vanilla.headerSeparator(ctx, panelX, panelY + Ui.HEADER_H - 2, panelW);
        } else {
            Paint.rect(ctx, panelX, panelY, panelW, Ui.HEADER_H, Ui.C_CHROME);
            Paint.rect(ctx, panelX, panelY + Ui.HEADER_H - 1, panelW, 1, Ui.C_DIVIDER);
        }

        String title = headerTitle;
        // The title is split on the separator so the mod name and the suffix can be coloured
        // differently. A shortened title without the separator is drawn in one colour.
        int dot = title.indexOf(" \u00b7 ");
        int y = panelY;
        int titleX = contentX + iconW();
        Identifier icon = model.icon();
        if (icon != null) Paint.texture(ctx, icon, contentX, y + 5, Ui.HEADER_ICON);
        if (dot > 0) {
            String name = title.substring(0, dot);
            Paint.midText(ctx, font, name, titleX, y, Ui.HEADER_H, Ui.C_TEXT, true);
            int cx = titleX + font.width(name);
            Paint.midText(ctx, font, " \u00b7 ", cx, y, Ui.HEADER_H, Ui.C_TEXT_3, false);
            cx += font.width(" \u00b7 ");
            Paint.midText(ctx, font, title.substring(dot + " \u00b7 ".length()), cx, y, Ui.HEADER_H, Ui.C_TEXT_2, false);
        } else {
            Paint.midText(ctx, font, title, titleX, y, Ui.HEADER_H, Ui.C_TEXT, true);
        }

        int btnY = y + 6;
        for (HeadBox box : headBoxes) drawHeadButton(ctx, box, btnY, mouseX, mouseY);
        if (moreBox != null) drawHeadButton(ctx, moreBox, btnY, mouseX, mouseY);
        drawSearch(ctx, mouseX, mouseY);
    }

    private void drawHeadButton(GuiContext ctx, HeadBox box, int y, int mouseX, int mouseY) {
        boolean over = Paint.hit(mouseX, mouseY, box.x, y, box.w, Ui.HEAD_BTN_H);
        int accent = box.button != null ? box.button.accent() : 0;
        if (Style.vanilla()) {
            Vanilla.button(ctx, box.x, y, box.w, Ui.HEAD_BTN_H, true, over);
            vanillaLabel(ctx, box.label, box.x, y, box.w, Ui.HEAD_BTN_H, true,
                    box.foreign ? Style.V_GRAY : Style.V_WHITE);
            return;
        }
        if (accent != 0) {
            // faint tint at rest, stronger on hover
            Paint.round(ctx, box.x, y, box.w, Ui.HEAD_BTN_H, 3, withAlpha(accent, over ? 0x40 : 0x24));
            Paint.roundBorder(ctx, box.x, y, box.w, Ui.HEAD_BTN_H, 3, withAlpha(accent, over ? 0xB0 : 0x80));
            Paint.midText(ctx, font, box.label, box.x + Ui.HEAD_BTN_PAD_X, y, Ui.HEAD_BTN_H, over ? Ui.C_TEXT : lighten(accent), false);
            return;
        }
        int color = box.foreign ? Ui.C_FOREIGN : Ui.C_TEXT_2;
        if (over) Paint.round(ctx, box.x, y, box.w, Ui.HEAD_BTN_H, 3, Ui.C_ROW_HOVER);
        Paint.roundBorder(ctx, box.x, y, box.w, Ui.HEAD_BTN_H, 3, box.foreign ? Ui.C_FOREIGN : 0x24FFFFFF);
        Paint.midText(ctx, font, box.label, box.x + Ui.HEAD_BTN_PAD_X, y, Ui.HEAD_BTN_H, over ? Ui.C_TEXT : color, false);
    }

    /** Replaces the alpha byte of a color. */
    private static int withAlpha(int color, int alpha) {
        // The low 24 bits are kept and the top byte is replaced, so any alpha in the input is
        // discarded.
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /** moves the tint halfway toward white, opaque.*/
    private static int lighten(int color) {
        // Each channel moves halfway to 255 using integer math. Example: a channel of 0x40 (64)
        // becomes 64 + 191 / 2 = 159. The result is always opaque.
        int r = (color >> 16 & 0xFF) + (255 - (color >> 16 & 0xFF)) / 2;
        int g = (color >> 8 & 0xFF) + (255 - (color >> 8 & 0xFF)) / 2;
        int b = (color & 0xFF) + (255 - (color & 0xFF)) / 2;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private void drawSearch(GuiContext ctx, int mouseX, int mouseY) {
        int y = panelY + 6;
        if (Style.vanilla()) {
            Vanilla.field(ctx, searchX, y, searchW, Ui.SEARCH_H, searchFocus);
        } else {
            Paint.card(ctx, searchX, y, searchW, Ui.SEARCH_H, 3, Ui.C_PANEL,
                    searchFocus ? Ui.C_ACCENT : 0x24FFFFFF);
        }
        int iconX = searchX + 4;
        Paint.icon(ctx, Paint.SEARCH_ICON, iconX, y + 3, Ui.C_GOLD);
        int textX = iconX + Ui.SEARCH_ICON + 4;
        int room = searchX + searchW - 4 - textX;
        if (search.isEmpty() && !searchFocus) {
            Paint.midText(ctx, font, Paint.fit(font, Strings.t("search.hint"), room), textX,
                    y, Ui.SEARCH_H, Ui.C_TEXT_3, false);
        } else {
            // The caret blinks at 500 ms on and 500 ms off while the field has focus.
            boolean caret = searchFocus && Util.getMillis() / Ui.CARET_MS % 2 == 0;
            String shown = search + (caret ? "_" : "");
            Paint.midText(ctx, font, Paint.fit(font, shown, room), textX, y, Ui.SEARCH_H, Ui.C_TEXT, false);
        }
    }

    // ── Tab strip and arrows ────────────────────────────────────────────────────────────

    private void drawTabs(GuiContext ctx, int mouseX, int mouseY) {
        int stripY = panelY + Ui.HEADER_H;
        if (!Style.vanilla()) Paint.rect(ctx, panelX, stripY, panelW, tabsH, Ui.C_PANEL);
        // The scissor is what makes scrolling possible at all: without it every tab after the
        // visible run paints straight through the arrows and the far border.
        ctx.enableScissor(tabStripX, stripY, tabStripX + tabStripW, stripY + Ui.TABS_H);
        for (TabBox box : tabBoxes) {
            int x = tabDrawX(box);
            boolean active = box.index == tab && search.isEmpty();
            boolean over = Paint.hit(mouseX, mouseY, x, box.y, box.w, Ui.TABS_H)
                    && mouseX >= tabStripX && mouseX < tabStripX + tabStripW;
            // Keyed with a "tab#" prefix so tab hover states never share animation slots with
            // option keys.
            float hover = hoverAnim.update("tab#" + box.index, over && !active);
            if (Style.vanilla()) {
                Vanilla.tab(ctx, x, box.y, box.w, Ui.TABS_H, active, over);
            } else if (hover > 0) {
                // the hover cue eases in rather than snapping on.
                Paint.round(ctx, x, box.y + 2, box.w, 16, 3, Ui.alpha(Ui.C_ROW_HOVER, hover));
            }
            if (box.icon != null) Paint.texture(ctx, box.icon, x + box.pad, box.y + 4, Ui.TAB_ICON);
            Paint.midText(ctx, font, box.label, x + box.pad + iconRoom(box.icon), box.y, Ui.TABS_H,
                    Style.vanilla()
                            ? Vanilla.tabText(active, over)
                            : active ? Ui.C_TEXT : Ui.C_TEXT_2,
                    active);
            if (tabs.get(box.index).opens != null) {
                // chevron marks a tab that opens another screen
                Paint.icon(ctx, Paint.CHEVRON_RIGHT,
                        x + box.pad + iconRoom(box.icon) + font.width(box.label) + 3,
                        box.y + 6, over ? Ui.C_TEXT_2 : Ui.C_TEXT_3);
            }
            if (active && !Style.vanilla()) {
                Paint.rect(ctx, x, box.y + Ui.TABS_H - Ui.TAB_UNDERLINE, box.w, Ui.TAB_UNDERLINE, Ui.C_ACCENT);
            }
            // dot marks tabs that hold changed options
            int changed = changedInTab(box.index);
            // The changed-dot sits 2px in from the tab's top-right corner.
            if (changed > 0) Paint.round(ctx, x + box.w - Ui.TAB_DOT - 2, box.y + 2, Ui.TAB_DOT, Ui.TAB_DOT, 1, Ui.C_CHANGED);
        }
        ctx.disableScissor();
        drawTabArrows(ctx, mouseX, mouseY);
        if (!Style.vanilla()) Paint.rect(ctx, panelX, stripY + tabsH - 1, panelW, 1, Ui.C_DIVIDER);
    }

    /**
     * Scroll arrows either side of the strip, painted only when it overflows.
     */
    private void drawTabArrows(GuiContext ctx, int mouseX, int mouseY) {
        if (tabScrollMax <= 0) return;
        int glyphY = tabArrowY();
        int leftX = contentX;
        int rightX = contentX + contentW - Ui.TAB_ARROW_W;
        boolean canLeft = tabScroll > 0;
        boolean canRight = tabScroll < tabScrollMax;
        Paint.icon(ctx, Paint.CHEVRON_LEFT, leftX + 2, glyphY,
                arrowColor(canLeft, Paint.hit(mouseX, mouseY, leftX, panelY + Ui.HEADER_H, Ui.TAB_ARROW_W, Ui.TABS_H)));
        Paint.icon(ctx, Paint.CHEVRON_RIGHT, rightX + Ui.TAB_ARROW_W - Ui.TAB_ARROW_GLYPH_W - 2, glyphY,
                arrowColor(canRight, Paint.hit(mouseX, mouseY, rightX, panelY + Ui.HEADER_H, Ui.TAB_ARROW_W, Ui.TABS_H)));
    }

    private int arrowColor(boolean enabled, boolean over) {
        if (!enabled) return Ui.C_TEXT_OFF;
        return over ? Ui.C_TEXT : Ui.C_TEXT_2;
    }

    // ── Status banner ────────────────────────────────────────────────────────────

    /**
     * Status banner under the tab strip; clicking it jumps to the tab it refers to.
     */
    private void drawStatus(GuiContext ctx, int mouseX, int mouseY) {
        if (status == null) return;
        int y = panelY + Ui.HEADER_H + tabsH;
        boolean over = Paint.hit(mouseX, mouseY, panelX, y, panelW, Ui.STATUS_H);
        if (!Style.vanilla()) Paint.rect(ctx, panelX, y, panelW, Ui.STATUS_H, Ui.C_CHROME);
        // the whole banner is the button, so the whole banner answers hover.
        int plateX = contentX - 4;
        int plateW = contentW + 8;
        int color = status.color();
        Paint.card(ctx, plateX, y + 1, plateW, 12, 4, Ui.alpha(color, 0.12f), Ui.alpha(color, 0.45f));
        // The highlight shows only when the banner links to a tab, because only then is a click
        // acted upon.
        if (over && status.tabKey() != null) {
            Paint.round(ctx, plateX, y + 1, plateW, 12, 4, Ui.C_ROW_HOVER);
        }
        int dotY = y + 5;
        Paint.round(ctx, contentX, dotY, Ui.STATUS_DOT, Ui.STATUS_DOT, 2, color);
        int textX = contentX + Ui.STATUS_DOT + 4;
        Paint.midText(ctx, font, Paint.fit(font, status.text(), contentX + contentW - textX), textX, y, Ui.STATUS_H, color, false);
    }

    // ── Body and rows ────────────────────────────────────────────────────────────────

    private void drawBody(GuiContext ctx, int mouseX, int mouseY) {
        ctx.enableScissor(panelX, bodyY, panelX + panelW, bodyY + bodyH);
        if (rows.isEmpty() && !search.isEmpty()) {
            // Empty search is still a state: absent the hint, a blank body reads like a paint fault.
            String text = Strings.t("search.empty");
            Paint.midText(ctx, font, text, contentX + (contentW - font.width(text)) / 2,
                    bodyY, bodyH, Ui.C_TEXT_2, false);
        }
        for (Row row : rows) {
            int top = rowTop(row);
            // Rows entirely outside the visible body are skipped. The scissor would clip them
            // anyway.
            if (top + row.h < bodyY || top > bodyY + bodyH) continue;
            switch (row.kind) {
                case SECTION -> drawSection(ctx, row, top);
                case OPTION -> drawOption(ctx, row, top, mouseX, mouseY);
            }
        }
        ctx.disableScissor();
        drawScrollbar(ctx, mouseX, mouseY);
    }

    private void drawSection(GuiContext ctx, Row row, int top) {
        Model.Section section = row.section;
        if (section == null) return;
        String warning = section.warning.get();
        String title = Strings.plain(section.key);
        boolean noted = section.noteKey != null;
        int accent = warning != null ? Ui.C_WARN
                : section.accent != 0 ? section.accent : Ui.C_ACCENT;
        int color = Paint.mix(Ui.C_TEXT, accent, 0.55f);
        int barH = 8;
        if (layoutMode() == Layout.GRID) {
            drawSectionCentered(ctx, section, top, title, warning, noted, accent, color);
            return;
        }
        Paint.rect(ctx, contentX, top + (Ui.SECTION_H - barH) / 2, 2, barH, accent);
        Paint.midText(ctx, font, title, contentX + 2 + 6, top, Ui.SECTION_H, color, false);

        int x = contentX + 2 + 6 + font.width(title) + 6;
        int right = contentX + contentW;
        if (noted) {
            // brightens on point: pointing at it shows the note
            Paint.midText(ctx, font, "?", x - 2, top, Ui.SECTION_H, hoverTarget == section ? Ui.C_TEXT : Ui.C_TEXT_3, false);
            x += font.width("?") + 4 - 2;
        }
        if (warning != null) {
            String text = Paint.fit(font, warning, right - x);
            Paint.midText(ctx, font, text, x, top, Ui.SECTION_H, Ui.C_WARN, false);
            x += font.width(text) + 6;
        }
        if (x < right) Paint.rect(ctx, x, top + 7, right - x, 1, Ui.alpha(accent, 0.28f));
    }

    /**
     * Grid-mode section header: the title centred between two rules.
     */
    private void drawSectionCentered(GuiContext ctx, Model.Section section, int top, String title,
                                     @Nullable String warning, boolean noted, int accent, int color) {
        int left = contentX;
        int right = contentX + contentW;
        // the group, glyph included, sits centered as one piece; the rules take what is left on
        // either side.
        String note = noted ? " ?" : "";
        // cap the warning at half the span so it cannot crowd out the section's own name
        String warn = warning != null ? Paint.fit(font, "  " + warning, contentW / 2) : "";
        // The width of the title, the note mark and the warning together, so the whole group
        // centres as one piece.
        int groupW = font.width(title) + font.width(note) + font.width(warn);
        int x = left + (contentW - groupW) / 2;
        // Only the rules fade: the name and the mark keep their own weight.
        int lineY = top + 7;
        Paint.rect(ctx, left, lineY, Math.max(0, x - 6 - left), 1, Ui.alpha(accent, 0.28f));
        Paint.midText(ctx, font, title, x, top, Ui.SECTION_H, color, false);
        x += font.width(title);
        if (noted) {
            Paint.midText(ctx, font, note, x, top, Ui.SECTION_H,
                    hoverTarget == section ? Ui.C_TEXT : Ui.C_TEXT_3, false);
            x += font.width(note);
        }
        if (warning != null) {
            Paint.midText(ctx, font, warn, x, top, Ui.SECTION_H, Ui.C_WARN, false);
            x += font.width(warn);
        }
        Paint.rect(ctx, x + 6, lineY, Math.max(0, right - x - 6), 1, Ui.alpha(accent, 0.28f));
    }

    /** The state text a control shows, in the words it shows them: the wide row pairs it with a
     *  name, the tile is the name.*/
    private String tileValue(Row row, Model.Option option) {
        return switch (option.kind) {
            case TOGGLE -> {
                boolean on = option.bool != null && option.bool.get();
                // A named pair is the whole value.
                yield option.onLabel != null && option.offLabel != null
                        ? Strings.plain(on ? option.onLabel : option.offLabel) : Strings.onOff(on);
            }
            case INT -> editRow == row ? editText + "_"
                    : option.number == null ? "" : Num.compact(option.number.get());
            case DOUBLE -> option.decimal == null ? ""
                    : Num.format(option.decimal.get(), option.format);
            case KEYBIND -> {
                String live = option.hotkey == null ? "" : option.hotkey.display();
                yield captureRow == row
                        ? "> " + (live.isEmpty() ? Strings.t("key.capture") : live) + " <"
                        : live.isEmpty() ? Strings.notSet() : live;
            }
            case ACTION -> option.actionLabel != null
                    ? Strings.plain(option.actionLabel) : Strings.t("open");
            case CHOICE -> option.choice == null ? "" : option.choice.label(option.choice.get());
        };
    }

    /** Same, without left padding. */
    private void drawTileControl(GuiContext ctx, Row row, Model.Option option, int x, int y, int w, int h,
                                 @Nullable String name, boolean off, boolean highlight) {
        drawTileControl(ctx, row, option, x, y, w, h, name, off, highlight, 0);
    }

    /**
     * @param name    label shown before the value, or null to show the value alone.
     * @param leftPad space kept free on the left, so a 16px marker has somewhere to live.
     */
    private void drawTileControl(GuiContext ctx, Row row, Model.Option option, int x, int y, int w, int h,
                                 @Nullable String name, boolean off, boolean highlight, int leftPad) {
        String value = tileValue(row, option);
        int room = w - leftPad - 12;
        String label;
        if (name == null) {
            label = Paint.fit(font, value, room);
        } else if (option.kind == Model.Kind.ACTION) {
            label = Paint.fit(font, name, room);
        } else {
            String tail = ": " + value;
            // The name is truncated first, so the ": value" tail always shows in full.
            label = Paint.fit(font, name, Math.max(0, room - font.width(tail))) + tail;
        }
        int tint = Style.V_WHITE;
        switch (option.kind) {
            case INT, DOUBLE -> {
                float fraction = option.kind == Model.Kind.INT
                        ? (option.number == null ? 0
                        : Num.toFraction(option.number.get(), option.number.min(), option.number.max(), option.scale))
                        : (option.decimal == null ? 0f
                        : Num.toFraction(option.decimal.get(), option.decimal.min(), option.decimal.max()));
                Vanilla.sliderTrack(ctx, x, y, w, h, highlight);
                Vanilla.sliderHandleAt(ctx, x, y, w, h, fraction, highlight);
            }
            case KEYBIND -> {
                boolean capturing = captureRow == row;
                Conflicts.Hit hit = conflicts.get(option.key);
                // A conflicted tile turns its frame, not only its label.
                Vanilla.button(ctx, x, y, w, h, !off, highlight || capturing);
                if (hit != null) {
                    Vanilla.outline(ctx, x, y, w, h, hit.hard() ? Style.V_RED : Style.V_GOLD);
                }
                if (capturing) {
                    tint = Style.V_YELLOW;
                } else if (hit != null && hit.hard()) {
                    tint = Style.V_RED;
                }
            }
            default -> {
                Vanilla.button(ctx, x, y, w, h, !off, highlight);
                // a destructive action reads destructive at rest, not only once the mouse lands on it.
                if (option.kind == Model.Kind.ACTION && option.actionStyle == 2) tint = Style.V_RED;
            }
        }
        vanillaLabel(ctx, label, x + leftPad, y, w - leftPad, h, !off, tint);
    }

    /**
     * Grid-mode tile: the whole option drawn as one vanilla-style control.
     */
    private void drawTile(GuiContext ctx, Row row, Model.Option option, int top, boolean off, boolean focused,
                          int mouseX, int mouseY) {
        // The pointer counts only inside the visible body.
        boolean inBody = mouseY >= bodyY && mouseY < bodyY + bodyH;
        boolean over = !off && inBody && Paint.hit(mouseX, mouseY, row.x, top, row.w, TILE_H);
        boolean jumped = jumpKey != null && jumpKey.equals(option.key) && Util.getMillis() < jumpUntil;
        boolean highlight = over || focused || jumped || pressedRow == row || dragRow == row;
        int swatch = option.swatch.getAsInt();
        // Space is reserved on the left only when there is a swatch or warning to draw there.
        int leftPad = !option.warning && swatch == 0 ? 0 : 16;
        drawTileControl(ctx, row, option, row.x, top, row.w, TILE_H, nameOf(option.key), off, highlight, leftPad);
        if (!option.isDefault() && option.kind != Model.Kind.KEYBIND) {
            // The changed rail sits 3px left of the tile. Keybinds are left out, matching the
            // reset rule.
            int railX = row.x - 2 - 1;
            Paint.rect(ctx, railX, top, 2, TILE_H, Ui.C_CHANGED);
        }
        if (option.warning) {
            drawWarning(ctx, row.x + 4, top + 6, off ? Ui.alpha(C_WARNING_SIGN, 0.4f) : C_WARNING_SIGN);
        } else if (swatch != 0) {
            Paint.rect(ctx, row.x + 5, top + 6, Ui.SWATCH, Ui.SWATCH, off ? Ui.alpha(swatch, Ui.A_SWATCH_OFF) : swatch);
        }
    }

    private void drawOption(GuiContext ctx, Row row, int top, int mouseX, int mouseY) {
        Model.Option option = row.option;
        if (option == null) return;
        Model.Reason reason = option.gate.get();
        boolean off = reason != null;
        // Hover counts across the full panel width, but only inside the body band, so rows
        // scrolled under the header or footer never light up.
        boolean over = !off && Paint.hit(mouseX, mouseY, panelX, top, panelW, row.h) && mouseY >= bodyY && mouseY < bodyY + bodyH;
        boolean focused = focusRows.indexOf(row) == focus && focus >= 0;
        int cardX = contentX - 4;
        int cardW = contentW + 8;

        // Cards provide their own chrome (caller paints nothing of its own before dispatch).
        if (option.card != null) {
            option.card.draw(ctx, font, contentX + row.indent, top, contentW - row.indent, row.h,
                    mouseY >= bodyY && mouseY < bodyY + bodyH ? mouseX : Integer.MIN_VALUE, mouseY,
                    focused && !off);
            return;
        }

        if (layoutMode() == Layout.GRID) {
            drawTile(ctx, row, option, top, off, focused, mouseX, mouseY);
            return;
        }
        float hover = hoverAnim.update(option.key, over);
        boolean jumped = jumpKey != null && jumpKey.equals(option.key) && Util.getMillis() < jumpUntil;
        if (Style.vanilla() && (focused || jumped)) {
            // vanilla styles mark focus with a light fill and a white outline
            Paint.rect(ctx, cardX, top, cardW, row.h, Ui.C_ROW_FOCUS);
            Vanilla.outline(ctx, cardX, top, cardW, row.h, Style.V_WHITE);
        } else if (!focused && !jumped) {
            if (hover > 0) Paint.round(ctx, cardX, top, cardW, row.h, 3, Ui.alpha(Ui.C_ROW_HOVER, hover));
        } else {
            Paint.round(ctx, cardX, top, cardW, row.h, 3, Ui.C_ROW_FOCUS);
        }
        if (!option.isDefault()) {
            // The changed marker covers the first 20px, the control line, even on taller rows.
            Paint.rect(ctx, panelX, top, 2, Ui.ROW_H, Ui.C_CHANGED);
        }
        int textX = contentX + row.indent;
        if (row.swatchCol > 0) {
            int swatch = option.swatch.getAsInt();
            if (option.warning) {
                drawWarning(ctx, textX, top + 6, off ? Ui.alpha(C_WARNING_SIGN, 0.4f) : C_WARNING_SIGN);
            } else if (swatch != 0) Paint.rect(ctx, textX, top + 6, Ui.SWATCH, Ui.SWATCH, off ? Ui.alpha(swatch, Ui.A_SWATCH_OFF) : swatch);
            textX += row.swatchCol;
        }
        int color = off ? Ui.C_TEXT_OFF : Ui.C_TEXT;
        int nameW = nameW(row);
        String name = nameOf(option.key);
        // The tab prefix is a whole tab name, so it colors as a unit instead of char-by-char.
        if (row.tabPrefix != null) {
            String prefix = row.tabPrefix + " \u00b7 ";
            Paint.rowText(ctx, font, Paint.fit(font, prefix, nameW), textX, top, Ui.C_TEXT_3, false);
            int used = font.width(prefix);
            textX += used;
            nameW -= used;
        }
        Paint.highlighted(ctx, font, name, row.matchFrom, row.matchLen, textX, top, color, Ui.C_ACCENT, nameW);
        drawPreview(ctx, row, option, top, textX + font.width(Paint.fit(font, name, nameW)));

        if (layoutMode() == Layout.ROWS) {
            // One control column for the entire panel: every row's control starts at the same x.
            int cx = ctrlX();
            boolean overCtrl = !off && Paint.hit(mouseX, mouseY, cx, top, ctrlW, Ui.ROW_H)
                    && mouseY >= bodyY && mouseY < bodyY + bodyH;
            drawTileControl(ctx, row, option, cx, top, ctrlW, Ui.ROW_H, null, off,
                    overCtrl || focused || pressedRow == row || dragRow == row);
            int rw = plusResetW();
            if (rw > 0 && option.kind != Model.Kind.ACTION) {
                int rx = resetX();
                boolean can = !off && (!option.isDefault() || option.kind == Model.Kind.KEYBIND);
                boolean overReset = can && Paint.hit(mouseX, mouseY, rx, top, rw, Ui.ROW_H);
                Vanilla.button(ctx, rx, top, rw, Ui.ROW_H, can, overReset);
                vanillaLabel(ctx, Paint.fit(font, Strings.t("reset.short"), rw - 8), rx, top, rw, Ui.ROW_H, can, Style.V_WHITE);
            }
        } else {
            drawControl(ctx, row, option, top, off, mouseX, mouseY);
        }

        // the focus ring frames the control alone.
        if (focused && layoutMode() == Layout.AELL) Paint.focus(ctx, ctrlX(), top + 2, ctrlW, Ui.CTRL_H);

        if (layoutMode() != Layout.ROWS && resetShown(option)) {
            boolean changed = !option.isDefault();
            int rx = resetX();
            int ry = top + 3;
            boolean overReset = Paint.hit(mouseX, mouseY, rx, ry, Ui.RESET_W, Ui.RESET_W);
            if (Style.vanilla()) {
                Vanilla.button(ctx, rx, ry, Ui.RESET_W, Ui.RESET_W, true, overReset);
            } else {
                Paint.roundBorder(ctx, rx, ry, Ui.RESET_W, Ui.RESET_W, 3, overReset ? Ui.C_GOLD : 0x24FFFFFF);
            }
            Paint.resetGlyph(ctx, rx + 3, ry + 3, changed ? Ui.C_CHANGED : Ui.C_TEXT_3);
        }
        // a hard conflict gets a second line naming it
        Conflicts.Hit hit = conflicts.get(option.key);
        if (hit != null && hit.hard()) {
            Paint.midText(ctx, font, Paint.fit(font, hit.label(), contentW - row.indent),
                    contentX + row.indent, top + Ui.ROW_H, Ui.CONFLICT_LINE_H, Ui.C_DANGER, false);
        }
    }

    /**
     * Optional preview drawn left of the control, only when it does not overlap the name.
     */
    private void drawPreview(GuiContext ctx, Row row, Model.Option option, int top, int textEnd) {
        // Previews are hidden on panels too narrow for reset buttons, and whenever they would come
        // within 6px of the name.
        if (option.preview == null || !showReset) return;
        int need = option.preview.width();
        int right = ctrlX() - 6;
        int x = right - need;
        if (x - 6 < textEnd) return;
        option.preview.draw(ctx, x, top, option);
    }

    private void drawControl(GuiContext ctx, Row row, Model.Option option, int top, boolean off, int mouseX, int mouseY) {
        int x = ctrlX();
        int y = top + 2;
        boolean pressed = pressedRow == row;
        switch (option.kind) {
            case TOGGLE -> drawToggle(ctx, option, x, y, off, pressed);
            case INT -> drawInt(ctx, row, option, x, y, off, pressed);
            case DOUBLE -> drawDouble(ctx, row, option, x, y, off, pressed);
            case KEYBIND -> drawKeybind(ctx, row, option, x, y, off);
            case ACTION -> drawAction(ctx, option, x, y, off, pressed, mouseX, mouseY);
            case CHOICE -> drawChoice(ctx, row, option, x, y, off, mouseX, mouseY);
        }
    }

    /**
     * The whole ctrlW cell is the button.
     */
    private void drawChoice(GuiContext ctx, Row row, Model.Option option, int x, int y, boolean off, int mouseX, int mouseY) {
        boolean over = !off && Paint.hit(mouseX, mouseY, x, y, ctrlW, Ui.CTRL_H);
        if (Style.vanilla()) {
            drawTileControl(ctx, row, option, x, y, ctrlW, Ui.CTRL_H, null, off, over);
            return;
        }
        if (over) Paint.round(ctx, x, y, ctrlW, Ui.CTRL_H, 3, Ui.C_ROW_HOVER);
        Paint.roundBorder(ctx, x, y, ctrlW, Ui.CTRL_H, 3, off ? Ui.alpha(0x24FFFFFF, 0.5f) : 0x24FFFFFF);
        String label = Paint.fit(font, tileValue(row, option), ctrlW - 8);
        Paint.midText(ctx, font, label, x + (ctrlW - font.width(label)) / 2, y, Ui.CTRL_H,
                off ? Ui.C_TEXT_OFF : Ui.C_TEXT, false);
    }

    private void cycle(Model.Option option) {
        Values.Choice choice = option.choice;
        if (choice == null || choice.count() <= 0) return;
        int step = GuiBase.isShiftDown() ? -1 : 1;
        // Wraps in either direction. Example: three choices at index 0 with Shift held go to 2.
        choice.set(Math.floorMod(choice.get() + step, choice.count()));
        afterChange();
    }

    /**
     * Action button: style 1 is tinted as a primary action, style 2 is destructive.
     */
    private void drawAction(GuiContext ctx, Model.Option option, int x, int y, boolean off, boolean pressed,
                            int mouseX, int mouseY) {
        boolean over = !off && Paint.hit(mouseX, mouseY, x, y, ctrlW, Ui.CTRL_H);
        int tone = option.actionStyle == 2 ? Ui.C_DANGER
                : option.actionColor != 0 ? option.actionColor : Ui.C_ACCENT;
        int color = off ? Ui.C_TEXT_OFF : pressed ? Ui.darken(tone, Ui.PRESS_DARKEN) : tone;
        if (Style.vanilla()) {
            Vanilla.button(ctx, x, y, ctrlW, Ui.CTRL_H, !off, over || pressed);
            // A destructive action is toned in every state.
            String shown = Paint.fit(font,
                    option.actionLabel != null ? Strings.plain(option.actionLabel) : Strings.t("open"), ctrlW - 8);
            vanillaLabel(ctx, shown, x, y, ctrlW, Ui.CTRL_H, !off, option.actionStyle == 2 ? Style.V_RED : Style.V_WHITE);
            return;
        }
        if (option.actionStyle == 1 && !off) {
            // A primary action: tint at rest, brighter on point.
            Paint.round(ctx, x, y, ctrlW, Ui.CTRL_H, 3, withAlpha(tone, over ? 0x40 : 0x24));
        } else if (over) {
            Paint.round(ctx, x, y, ctrlW, Ui.CTRL_H, 3, Ui.C_ROW_HOVER);
        }
        Paint.roundBorder(ctx, x, y, ctrlW, Ui.CTRL_H, 3,
                off ? Ui.alpha(0x24FFFFFF, 0.5f)
                        : option.actionStyle == 1 ? withAlpha(tone, over ? 0xB0 : 0x80) : color);
        String text = option.actionLabel != null ? Strings.plain(option.actionLabel) : Strings.t("open");
        String label = Paint.fit(font, text, ctrlW - 8);
        int textColor = off ? Ui.C_TEXT_OFF
                : option.actionStyle == 1 ? (over ? Ui.C_TEXT : lighten(tone)) : color;
        Paint.midText(ctx, font, label, x + (ctrlW - font.width(label)) / 2, y, Ui.CTRL_H, textColor, false);
    }

    private void drawToggle(GuiContext ctx, Model.Option option, int x, int y, boolean off, boolean pressed) {
        boolean on = option.bool != null && option.bool.get();
        // Animation progress, from 0 for off to 1 for on. The colour and the knob position both
        // follow it.
        float k = knobAnim.update(option.key, on);
        // On/off tints glide with the knob instead of snapping at the midpoint.
        int base = Paint.mix(Ui.C_OFF, Ui.C_ON, k);
        int fill = off ? Ui.alpha(base, Ui.A_DISABLED) : pressed ? Ui.darken(base, Ui.PRESS_DARKEN) : base;
        int sy = y + 2;
        if (Style.vanilla()) {
            Vanilla.checkbox(ctx, x, y, Ui.SWITCH_W, Ui.CTRL_H, on, pressed);
        } else {
            Paint.round(ctx, x, sy, Ui.SWITCH_W, Ui.SWITCH_H, Ui.R_PILL, Ui.alpha(fill, 0.5f));
            Paint.roundBorder(ctx, x, sy, Ui.SWITCH_W, Ui.SWITCH_H, Ui.R_PILL, fill);
            // knob slides with the animation
            int knobX = x + Math.round(16f * k);
            Paint.round(ctx, knobX, sy, Ui.SWITCH_KNOB, Ui.SWITCH_KNOB, Ui.R_PILL, fill);
        }
        int labelX = x + Ui.SWITCH_W + 4;
        Paint.midText(ctx, font,
                Paint.fit(font, option.onLabel != null && option.offLabel != null
                                ? Strings.plain(on ? option.onLabel : option.offLabel) : Strings.onOff(on),
                        x + ctrlW - labelX),
                labelX, y, Ui.CTRL_H, off ? Ui.C_TEXT_OFF : Ui.C_TEXT_2, false);
    }

    /**
     * The slider takes whatever the column hands it after the 36px field plus gap.
     */
    private int trackW() {
        // Sized so the track, the 4px gap and the 36px field fill the column exactly. With ctrlW
        // 110 that is 70 + 4 + 36 = 110, and with ctrlW 84 it is 44 + 4 + 36 = 84. This only holds
        // for the two ctrlW values that layout() assigns.
        return ctrlW == Ui.CTRL_W ? Ui.TRACK_W : Ui.TRACK_W_TIGHT;
    }

    private void drawInt(GuiContext ctx, Row row, Model.Option option, int x, int y, boolean off, boolean pressed) {
        Values.Int value = option.number;
        if (value == null) return;
        float fraction = Num.toFraction(value.get(), value.min(), value.max(), option.scale);
        boolean editing = editRow == row;
        String text = editing ? editText : Num.compact(value.get());
        drawSlider(ctx, x, y, fraction, off, pressed);
        drawField(ctx, x, y, text, off, editing);
    }

    private void drawDouble(GuiContext ctx, Row row, Model.Option option, int x, int y, boolean off, boolean pressed) {
        Values.Dbl value = option.decimal;
        if (value == null) return;
        float fraction = Num.toFraction(value.get(), value.min(), value.max());
        drawSlider(ctx, x, y, fraction, off, pressed);
        drawField(ctx, x, y, Num.format(value.get(), option.format), off, false);
    }

    /**
     * A flat 4px track with a fill up to the value and a narrow thumb.
     */
    private void drawSlider(GuiContext ctx, int x, int y, float fraction, boolean off, boolean pressed) {
        int tw = trackW();
        int ty = y + 6;
        int accent = off ? Ui.alpha(Ui.C_ACCENT, Ui.A_DISABLED) : pressed ? Ui.darken(Ui.C_ACCENT, Ui.PRESS_DARKEN) : Ui.C_ACCENT;
        if (Style.vanilla()) {
            Vanilla.sliderTrack(ctx, x, y, tw, Ui.CTRL_H, pressed);
            Vanilla.sliderHandleAt(ctx, x, y, tw, Ui.CTRL_H, fraction, pressed);
            return;
        }
        Paint.round(ctx, x, ty, tw, Ui.TRACK_H, 2, Ui.C_TRACK);
        int fill = Math.round(tw * fraction);
        // A non-zero fill is drawn at least 4px wide, so its rounded ends still render at very
        // small fractions.
        if (fill > 0) Paint.round(ctx, x, ty, Math.max(fill, 4), Ui.TRACK_H, 2, accent);
        // The thumb travels the track without running past its end.
        int thumbX = x + Math.round((tw - Ui.THUMB_W) * fraction);
        Paint.round(ctx, thumbX, y + 2, Ui.THUMB_W, Ui.THUMB_H, 1, off ? Ui.C_TEXT_OFF : Ui.C_TEXT);
    }

    /**
     * Numeric field right of the slider.
     */
    private void drawField(GuiContext ctx, int x, int y, String text, boolean off, boolean editing) {
        int fx = x + trackW() + 4;
        boolean blink = editing && Util.getMillis() < blinkUntil;
        if (Style.vanilla()) {
            Vanilla.field(ctx, fx, y, Ui.FIELD_W, Ui.CTRL_H, editing);
            if (blink) Vanilla.outline(ctx, fx, y, Ui.FIELD_W, Ui.CTRL_H, Style.V_RED);
        } else {
            Paint.roundBorder(ctx, fx, y, Ui.FIELD_W, Ui.CTRL_H, 3,
                    blink ? Ui.C_DANGER : editing ? Ui.C_ACCENT : 0x24FFFFFF);
        }
        Paint.midTextRight(ctx, font, Paint.fit(font, editing ? text + "_" : text, 28),
                fx + Ui.FIELD_W - 4, y, Ui.CTRL_H, off ? Ui.C_TEXT_OFF : Ui.C_TEXT, false);
    }

    private void drawKeybind(GuiContext ctx, Row row, Model.Option option, int x, int y, boolean off) {
        Values.Key value = option.hotkey;
        if (value == null) return;
        boolean capturing = captureRow == row;
        Conflicts.Hit hit = conflicts.get(option.key);
        int accent = option.swatch.getAsInt();
        boolean unset = value.display().isEmpty();
        int plain = accent == 0 ? 0x24FFFFFF : Ui.alpha(accent, unset ? Ui.A_KEY_EDGE_UNSET : Ui.A_KEY_EDGE);
        int edge = capturing ? Ui.C_ACCENT
                : hit == null ? plain : hit.hard() ? Ui.C_DANGER : Ui.C_WARN;
        if (Style.vanilla()) {
            Vanilla.button(ctx, x, y, ctrlW, Ui.CTRL_H, true, capturing);
            if (hit != null) Vanilla.outline(ctx, x, y, ctrlW, Ui.CTRL_H, hit.hard() ? Style.V_RED : Style.V_GOLD);
        } else {
            if (!capturing && !unset && accent != 0 && !off) {
                // an option with its own color gets a tinted background
                Paint.round(ctx, x, y, ctrlW, Ui.CTRL_H, 3, Ui.alpha(accent, Ui.A_KEY_FILL));
            }
            Paint.roundBorder(ctx, x, y, ctrlW, Ui.CTRL_H, 3, edge);
        }
        String live = value.display();
        String text = capturing ? (live.isEmpty() ? Strings.t("key.capture") : live) : live;
        int color = off ? Ui.C_TEXT_OFF : text.isEmpty() ? Ui.C_TEXT_2 : Ui.C_TEXT;
        if (text.isEmpty()) text = Strings.notSet();
        String shown = Paint.fit(font, text, ctrlW - 8);
        Paint.midText(ctx, font, shown, x + (ctrlW - font.width(shown)) / 2,
                y, Ui.CTRL_H, color, false);
        // a soft conflict gets an underline on the control
        if (hit != null && !hit.hard()) {
            Paint.rect(ctx, x, y + Ui.CTRL_H - 1, ctrlW, 1, Ui.C_WARN);
        }
    }

    /** A slim track at the body's right edge with a draggable thumb, hidden when everything fits. */
    private void drawScrollbar(GuiContext ctx, int mouseX, int mouseY) {
        if (!scrollable()) return;
        int x = contentX + contentW + Ui.SCROLL_GAP;
        // The thumb is proportional to the visible share of the content, with a floor of 16px so
        // it stays grabbable. Example: bodyH 200 and contentH 800 give a 50px thumb. contentH is
        // never zero here, because scrollable() requires contentH > bodyH > 0.
        int thumb = Math.max(Ui.SCROLL_THUMB_MIN, bodyH * bodyH / contentH);
        int span = bodyH - thumb;
        int max = maxScroll();
        // Maps scroll 0..max onto 0..span. Example: span 150, max 600 and scroll 300 put the thumb
        // 75px down. The max == 0 branch avoids dividing by zero.
        int offset = max == 0 ? 0 : span * scroll / max;
        if (Style.vanilla()) {
            Vanilla.scrollerTrack(ctx, x - 1, bodyY, 6, bodyH);
            Vanilla.scrollerThumb(ctx, x - 1, bodyY + offset, 6, thumb);
            return;
        }
        Paint.round(ctx, x, bodyY, Ui.SCROLL_W, bodyH, 2, Ui.C_TRACK);
        Paint.round(ctx, x, bodyY + offset, Ui.SCROLL_W, thumb, 2, dragScroll ? Ui.C_THUMB_DRAG : Ui.C_THUMB);
    }

    // ── Footer controls ─────────────────────────────────────────────────────────────────

    private void drawFooter(GuiContext ctx, int mouseX, int mouseY) {
        int y = panelY + panelH - footerH;
        if (Style.vanilla()) {
            Vanilla.footerSeparator(ctx, panelX, y, panelW);
        } else {
            Paint.rect(ctx, panelX, y, panelW, footerH, Ui.C_CHROME);
            Paint.rect(ctx, panelX, y, panelW, 1, Ui.C_DIVIDER);
        }

        int by = footerY;
        // The accent applies only when there is a custom back label, so the plain Close button
        // never looks highlighted.
        boolean accentBack = backHighlighted && backLabelKey != null;
        drawButton(ctx, backX, by, backW, footerBackLabel, accentBack ? 0xFF57C97A : Ui.C_TEXT_2, true, accentBack, mouseX, mouseY);
        int changed = changedInTab(tab);
        // The click guard reads the same changed count as the label color.
        drawButton(ctx, tabResetX, by, tabResetW, tabResetLabel, changed > 0 ? Ui.C_TEXT_2 : Ui.C_TEXT_OFF, changed > 0, mouseX, mouseY);
        if (confirming()) {
            // the confirmation takes reset-all's place and may be wider than it
            int cw = Math.max(allResetW, confirmW());
            if (Style.vanilla()) {
                Vanilla.button(ctx, confirmX(), by, cw, Ui.BUTTON_H, true, false);
            } else {
                Paint.round(ctx, confirmX(), by, cw, Ui.BUTTON_H, 3, Ui.C_PANEL);
                Paint.roundBorder(ctx, confirmX(), by, cw, Ui.BUTTON_H, 3, Ui.C_DANGER);
            }
            Paint.midText(ctx, font, Strings.t("confirm.ask"), confirmX() + Ui.BUTTON_PAD_X, by, Ui.BUTTON_H, Ui.C_TEXT_2, false);
            Paint.midText(ctx, font, Strings.t("confirm.yes"), confirmYesX(), by, Ui.BUTTON_H,
                    Paint.hit(mouseX, mouseY, confirmYesX(), by, font.width(Strings.t("confirm.yes")), Ui.BUTTON_H)
                            ? Ui.C_TEXT : Ui.C_DANGER, false);
            Paint.midText(ctx, font, Strings.t("confirm.no"), confirmNoX(), by, Ui.BUTTON_H,
                    Paint.hit(mouseX, mouseY, confirmNoX(), by, font.width(Strings.t("confirm.no")), Ui.BUTTON_H)
                            ? Ui.C_TEXT : Ui.C_TEXT_2, false);
        } else {
            drawButton(ctx, allResetX, by, allResetW, Strings.t("reset.all"), Ui.C_DANGER, true, mouseX, mouseY);
        }
    }

    /**
     * Centred label in the vanilla style, greyed when disabled.
     */
    private void vanillaLabel(GuiContext ctx, String label, int x, int y, int w, int h,
                              boolean enabled, int tint) {
        Paint.midText(ctx, font, label, x + (w - font.width(label)) / 2, y, h,
                enabled ? tint : Style.V_GRAY, true);
    }

    private void drawButton(GuiContext ctx, int x, int y, int w, String label, int color,
                            boolean enabled, int mouseX, int mouseY) {
        drawButton(ctx, x, y, w, label, color, enabled, false, mouseX, mouseY);
    }

    /**
     * Footer button; nothing is drawn when {@code w} is not positive.
     */
    private void drawButton(GuiContext ctx, int x, int y, int w, String label, int color,
                            boolean enabled, boolean accent, int mouseX, int mouseY) {
        // A zero width happens when the footer squeezes Back out completely.
        if (w <= 0) return;
        boolean over = enabled && Paint.hit(mouseX, mouseY, x, y, w, Ui.BUTTON_H);
        if (Style.vanilla()) {
            Vanilla.button(ctx, x, y, w, Ui.BUTTON_H, enabled, over);
            vanillaLabel(ctx, Paint.fit(font, label, w - 12), x, y, w, Ui.BUTTON_H, enabled,
                    color == Ui.C_DANGER ? Style.V_RED : accent ? 0xFFFFFFA0 : Style.V_WHITE);
            return;
        }
        if (accent) {
            // fainter than the destructive seat: in a row of equals this still has to be a button,
            // not a headline.
            Paint.round(ctx, x, y, w, Ui.BUTTON_H, 3, Ui.alpha(color, over ? 0.28f : 0.16f));
        } else if (over) {
            Paint.round(ctx, x, y, w, Ui.BUTTON_H, 3, Ui.C_ROW_HOVER);
        }
        Paint.roundBorder(ctx, x, y, w, Ui.BUTTON_H, 3,
                accent ? Ui.alpha(color, over ? 1.0f : 0.7f)
                        : (enabled ? 0x24FFFFFF : Ui.alpha(0x24FFFFFF, 0.5f)));
        Paint.midText(ctx, font, Paint.fit(font, label, w - 12), x + Ui.BUTTON_PAD_X, y, Ui.BUTTON_H, enabled ? color : Ui.C_TEXT_OFF, false);
    }

    /** One level deep on purpose: a menu inside a menu inside a cramped window is where buttons
     *  become unreachable, and more buttons is not the fix for that. */
    private void drawDropdown(GuiContext ctx, int mouseX, int mouseY) {
        if (moreBox == null || hidden.isEmpty()) return;
        int w = 0;
        for (Model.HeaderButton button : hidden) w = Math.max(w, font.width(Strings.plain(button.labelKey())) + 12);
        int h = hidden.size() * 14;
        // Keeps the menu inside the window. It sits under the header and is pulled left or up when
        // it would overflow.
        int x = Math.min(moreBox.x, width - w);
        int y = Math.min(panelY + Ui.HEADER_H, height - h);
        if (Style.vanilla()) {
            Vanilla.tooltip(ctx, x, y, w, h);
        } else {
            Paint.card(ctx, x, y, w, h, 4, Ui.C_CHROME, 0x24FFFFFF);
        }
        for (int i = 0; i < hidden.size(); i++) {
            Model.HeaderButton button = hidden.get(i);
            int by = y + i * 14;
            boolean over = Paint.hit(mouseX, mouseY, x, by, w, 14);
            if (Style.vanilla()) {
                if (over) Paint.rect(ctx, x, by, w, 14, 0x40FFFFFF);
                Paint.midText(ctx, font, Strings.plain(button.labelKey()), x + 6, by, 14, Style.V_WHITE, true);
            } else {
                if (over) Paint.round(ctx, x, by, w, 14, 3, Ui.C_ROW_HOVER);
                Paint.midText(ctx, font, Strings.plain(button.labelKey()), x + 6, by, 14,
                        button.accent() != 0 ? lighten(button.accent())
                                : button.foreign() ? Ui.C_FOREIGN : Ui.C_TEXT_2, false);
            }
        }
    }

    // ── Hover tooltips ───────────────────────────────────────────────────────────

    /**
     * Tooltip for the hovered option, section or truncated tab, shown after a short delay.
     */
    protected void drawButtonHoverTexts(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        Row row = rowAt(mouseX, mouseY);
        Object target = tipTarget(row);
        if (target == null) target = clippedTabAt(mouseX, mouseY);
        if (target != hoverTarget) {
            hoverTarget = target;
            hoverSince = Util.getMillis();
        }
        // A tooltip appears 400 ms after the pointer settles. Moving to another target restarts
        // the delay.
        if (target == null || Util.getMillis() - hoverSince < Ui.TIP_DELAY_MS) return;

        List<TipLine> lines = switch (target) {
            case Model.Section section -> tipFor(section);
            case TabBox box -> List.of(new TipLine(box.full(), Ui.C_TEXT));
            default -> tipForSearched(row);
        };
        if (lines.isEmpty()) return;
        int w = 0;
        for (TipLine line : lines) w = Math.max(w, font.width(line.text));
        w += 8;
        int h = lines.size() * Ui.TIP_LINE + 8;
        // The tooltip opens right of the pointer and flips left when it would overflow. It is then
        // clamped inside the window.
        int x = mouseX + 6 + w <= width ? mouseX + 6 : mouseX - 6 - w;
        int y = mouseY + h <= height ? mouseY : mouseY - h;
        x = Ui.clamp(x, 0, Math.max(0, width - w));
        y = Ui.clamp(y, 0, Math.max(0, height - h));
        if (Style.vanilla()) {
            Vanilla.tooltip(ctx, x, y, w, h);
        } else {
            Paint.card(ctx, x, y, w, h, 4, Ui.C_CHROME, 0x24FFFFFF);
        }
        for (int i = 0; i < lines.size(); i++) {
            Paint.text(ctx, font, lines.get(i).text, x + Ui.TIP_PAD, y + Ui.TIP_PAD + i * Ui.TIP_LINE, lines.get(i).color, false);
        }
    }

    /**
     * The object a row offers a tooltip for: its option, or a section with a note or warning.
     */
    @Nullable
    private Object tipTarget(@Nullable Row row) {
        if (row == null) return null;
        if (row.kind == Row.Kind.OPTION) {
            // Cards get no tooltip.
            return row.option == null || row.option.card != null ? null : row.option;
        }
        return row.kind == Row.Kind.SECTION && row.section != null
                && (row.section.noteKey != null || row.section.warning.get() != null)
                ? row.section : null;
    }

    /**
     * The tab under the pointer whose label was truncated, if any.
     */
    @Nullable
    private TabBox clippedTabAt(int mouseX, int mouseY) {
        int stripY = panelY + Ui.HEADER_H;
        if (mouseY < stripY || mouseY >= stripY + Ui.TABS_H || mouseX < tabStripX
                || mouseX >= tabStripX + tabStripW) return null;
        for (TabBox box : tabBoxes) {
            if (box.clipped() && Paint.hit(mouseX, mouseY, tabDrawX(box), box.y, box.w, Ui.TABS_H)) {
                return box;
            }
        }
        return null;
    }

    /**
     * Option tooltip; in search results it also carries the section's note.
     */
    private List<TipLine> tipForSearched(@Nullable Row row) {
        List<TipLine> lines = tipFor(row == null ? null : row.option);
        // search shows no section headers, so the section note joins the tooltip
        if (row == null || search.isEmpty() || row.section == null || row.section.noteKey == null) return lines;

        List<TipLine> out = new ArrayList<>(lines);
        for (String piece : wrap(Strings.plain(row.section.noteKey))) out.add(new TipLine(piece, Ui.C_TEXT_3));
        return out;
    }


    /**
     * Tooltip lines for a section: its note, then its live warning.
     */
    private List<TipLine> tipFor(Model.Section section) {
        List<TipLine> lines = new ArrayList<>();
        if (section.noteKey != null) {
            for (String piece : wrap(Strings.plain(section.noteKey))) lines.add(new TipLine(piece, Ui.C_TEXT));
        }
        String warning = section.warning.get();
        if (warning != null) for (String piece : wrap(warning)) lines.add(new TipLine(piece, Ui.C_WARN));
        return lines;
    }

    /** Tooltip lines for an option: description, default, hints, range, gate reason and conflicts. */
    private List<TipLine> tipFor(@Nullable Model.Option option) {
        List<TipLine> lines = new ArrayList<>();
        if (option == null) return lines;
        String tip = Strings.raw(model.tooltipKey(option.key), "");
        if (!tip.isEmpty()) for (String piece : wrap(tip)) lines.add(new TipLine(piece, Ui.C_TEXT));
        String defaultText = option.defaultText();
        if (!defaultText.isEmpty()) lines.add(new TipLine(Strings.t("tip.default", defaultText), Ui.C_TEXT_2));
        if (option.kind == Model.Kind.KEYBIND) lines.add(new TipLine(Strings.t("key.hint"), Ui.C_TEXT_2));
        if (option.kind == Model.Kind.INT && option.number != null) {
            lines.add(new TipLine(Strings.t("tip.range", option.number.min(), option.number.max()), Ui.C_TEXT_2));
            // large values are shown compact, so give the exact number
            if (Math.abs(option.number.get()) >= 10000) {
                lines.add(new TipLine(Strings.t("tip.exact", option.number.get()), Ui.C_TEXT_2));
            }
        }
        if (option.kind == Model.Kind.DOUBLE && option.decimal != null) {
            lines.add(new TipLine(Strings.t("tip.range", Num.format(option.decimal.min(), option.format), Num.format(option.decimal.max(), option.format)), Ui.C_TEXT_2));
        }
        Model.Reason reason = option.gate.get();
        if (reason != null) for (String piece : wrap(reason.text())) lines.add(new TipLine(piece, reason.color()));
        for (String extra : option.foreignTip.get()) {
            for (String piece : wrap(extra)) lines.add(new TipLine(piece, Ui.C_FOREIGN));
        }
        Conflicts.Hit hit = conflicts.get(option.key);
        if (hit != null) lines.add(new TipLine(hit.label(), hit.hard() ? Ui.C_DANGER : Ui.C_WARN));
        return lines;
    }

    /** word wrapping for tooltip. */
    private List<String> wrap(String text) {
        List<String> out = new ArrayList<>();
        int limit = 212;
        StringBuilder line = new StringBuilder();
        // Splits on single spaces. A word wider than the limit gets a line to itself rather than
        // being broken. Empty text yields no lines.
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (font.width(candidate) > limit && !line.isEmpty()) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty()) out.add(line.toString());
        return out;
    }

    // ── Input ────────────────────────────────────────────────────────────────────────────

    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        int mx = (int) click.x();
        int my = (int) click.y();

        // The mod switcher sees every click first and may consume it.
        if (switcher.click(click, doubleClick)) return true;

        // while capturing, any button but the left one (1) is bound as a key
        if (captureRow != null && captureRow.option != null && click.input() != 1) {
            Model.Option option = captureRow.option;
            if (option.hotkey != null) {
                option.hotkey.addKey(click.input() - 100);
                afterChange();
            }
            return true;
        }

        // any click while the menu is open goes to the menu
        if (dropdownOpen) {
            clickDropdown(mx, my);
            return true;
        }

        // Any pending number edit is committed before the click is routed, so clicking elsewhere
        // counts as confirming the edit.
        commitEdit();
        // Everything above the 26px header line belongs to the header.
        if (my < panelY + Ui.HEADER_H) return clickHeader(mx, my);
        if (clickTabs(mx, my)) return true;

        // clicking the status banner jumps to the tab it names
        if (status != null && my >= panelY + Ui.HEADER_H + tabsH && my < bodyY && status.tabKey() != null) {
            Vanilla.click();
            jumpTo(status.tabKey(), status.optionKey());
            return true;
        }

        if (my >= footerY && my < footerY + Ui.BUTTON_H && clickFooter(mx)) return true;

        if (scrollable()) {
            int sx = contentX + contentW + Ui.SCROLL_GAP;
            if (Paint.hit(mx, my, sx, bodyY, Ui.SCROLL_W, bodyH)) {
                dragScroll = true;
                dragScrollGrab = my;
                return true;
            }
        }

        Row row = rowAt(mx, my);
        if (row != null && row.kind == Row.Kind.OPTION && row.option != null) {
            return clickOption(row, row.option, mx, my, click.input());
        }
        searchFocus = false;
        return false;
    }

    /**
     * Clicks on the tab strip: the scroll arrows, then the tabs.
     */
    private boolean clickTabs(int mx, int my) {
        int stripY = panelY + Ui.HEADER_H;
        if (my < stripY || my >= stripY + Ui.TABS_H) return false;
        if (tabScrollMax > 0) {
            if (Paint.hit(mx, my, contentX, stripY, Ui.TAB_ARROW_W, Ui.TABS_H)) {
                Vanilla.click();
                scrollTabs(-Ui.TAB_SCROLL_STEP);
                return true;
            }
            if (Paint.hit(mx, my, contentX + contentW - Ui.TAB_ARROW_W, stripY, Ui.TAB_ARROW_W, Ui.TABS_H)) {
                Vanilla.click();
                scrollTabs(Ui.TAB_SCROLL_STEP);
                return true;
            }
        }
        // The row is only interactive over the strip itself.
        if (mx < tabStripX || mx >= tabStripX + tabStripW) return false;
        for (TabBox box : tabBoxes) {
            if (Paint.hit(mx, my, tabDrawX(box), box.y, box.w, Ui.TABS_H)) {
                Vanilla.click();
                selectTab(box.index);
                return true;
            }
        }
        return false;
    }

    private void scrollTabs(int delta) {
        tabScroll += delta;
        clampTabScroll();
    }

    private boolean clickHeader(int mx, int my) {
        int y = panelY + 6;
        if (Paint.hit(mx, my, searchX, y, searchW, Ui.SEARCH_H)) {
            searchFocus = true;
            return true;
        }
        int by = panelY + 6;
        for (HeadBox box : headBoxes) {
            if (Paint.hit(mx, my, box.x, by, box.w, Ui.HEAD_BTN_H) && box.button != null) {
                Vanilla.click();
                // save first: the button may leave the screen
                model.save();
                box.button.action().run();
                return true;
            }
        }
        if (moreBox != null && Paint.hit(mx, my, moreBox.x, by, moreBox.w, Ui.HEAD_BTN_H)) {
            Vanilla.click();
            dropdownOpen = true;
            return true;
        }
        searchFocus = false;
        return false;
    }

    /**
     * Any click closes the menu; a click on an entry also runs it.
     */
    private void clickDropdown(int mx, int my) {
        dropdownOpen = false;
        if (moreBox == null || hidden.isEmpty()) return;
        int w = 0;
        for (Model.HeaderButton button : hidden) w = Math.max(w, font.width(Strings.plain(button.labelKey())) + 12);
        int h = hidden.size() * 14;
        int x = Math.min(moreBox.x, width - w);
        int y = Math.min(panelY + Ui.HEADER_H, height - h);
        for (int i = 0; i < hidden.size(); i++) {
            if (Paint.hit(mx, my, x, y + i * 14, w, 14)) {
                Vanilla.click();
                // Hidden buttons still switch tabs or leave the screen, and unsaved edits come along.
                model.save();
                hidden.get(i).action().run();
                return;
            }
        }
    }

    private boolean clickFooter(int mx) {
        // while confirming, any footer click answers the confirmation
        if (confirming()) {
            int yesX = confirmYesX();
            int noX = confirmNoX();
            if (mx >= yesX && mx < yesX + font.width(Strings.t("confirm.yes"))) {
                Vanilla.click();
                confirmAllUntil = 0;
                model.resetAll();
                afterChange();
            } else if (mx >= noX && mx < noX + font.width(Strings.t("confirm.no"))) {
                Vanilla.click();
                confirmAllUntil = 0;
            } else {
                confirmAllUntil = 0;
            }
            return true;
        }
        // The caller has already checked the vertical band, so footerY is passed for both y values
        // and only the x range decides the hit. The same pattern is used for the other two footer
        // buttons.
        if (Paint.hit(mx, footerY, backX, footerY, backW, Ui.BUTTON_H)) {
            Vanilla.click();
            goBack();
            return true;
        }
        if (Paint.hit(mx, footerY, tabResetX, footerY, tabResetW, Ui.BUTTON_H)) {
            // Faded label, silent click — same veto as the per-option reset.
            if (changedInTab(tab) > 0) {
                Vanilla.click();
                for (Model.Option option : tabs.get(tab).allOptions()) option.resetToDefault();
                afterChange();
            }
            return true;
        }
        if (Paint.hit(mx, footerY, allResetX, footerY, allResetW, Ui.BUTTON_H)) {
            Vanilla.click();
            // Arms Reset All for 3000 ms. Only a click on Yes inside that window resets anything.
            confirmAllUntil = Util.getMillis() + Ui.CONFIRM_MS;
            return true;
        }
        return false;
    }

    /**
     * Clicks on an option row are always consumed.
     */
    private boolean clickOption(Row row, Model.Option option, int mx, int my, int button) {
        // A gated option swallows the click without acting, so a disabled row never falls through
        // to the body's default handling.
        if (option.gate.get() != null) return true;
        // clicking a row moves the keyboard focus to it
        focus = focusRows.indexOf(row);
        searchFocus = false;
        int top = rowTop(row);

        if (option.card != null) {
            return option.card.click(mx, my, contentX + row.indent, top, contentW - row.indent, row.h);
        }

        // grid: right-click (button 3) resets the tile
        Layout layout = layoutMode();
        // In grid mode there is no reset button, so a right-click on a tile does the reset.
        // Actions are never reset, while keybinds can always be reset, the same rule resetShown
        // uses.
        if (layout == Layout.GRID && button == 3) {
            if (option.kind != Model.Kind.ACTION && (!option.isDefault() || option.kind == Model.Kind.KEYBIND)) {
                Vanilla.click();
                // A capture in flight would overwrite the default the instant it resolves.
                captureRow = null;
                option.resetToDefault();
                afterChange();
            }
            return true;
        }

        // rows mode: the reset button beside the control
        if (layout == Layout.ROWS && plusResetW() > 0 && option.kind != Model.Kind.ACTION
                && Paint.hit(mx, my, resetX(), top, plusResetW(), Ui.ROW_H)) {
            if (!option.isDefault() || option.kind == Model.Kind.KEYBIND) {
                Vanilla.click();
                captureRow = null;
                option.resetToDefault();
                afterChange();
            }
            return true;
        }

        if (layout == Layout.AELL && resetShown(option)) {
            int rx = resetX();
            int ry = top + 3;
            if (Paint.hit(mx, my, rx, ry, Ui.RESET_W, Ui.RESET_W)) {
                Vanilla.click();
                captureRow = null;
                option.resetToDefault();
                afterChange();
                return true;
            }
        }

        // row geometry: tiles hug their own rectangle, the list spends a fixed column.
        int cx = layout == Layout.GRID ? row.x : ctrlX();
        // The control bounds have to match what each layout paints. AELL controls sit 2px down and
        // are 16px tall, grid tiles are TILE_H, and row controls are 20px.
        int cy = layout == Layout.AELL ? top + 2 : top;
        int cw = layout == Layout.GRID ? row.w : ctrlW;
        int ch = layout == Layout.AELL ? Ui.CTRL_H : layout == Layout.GRID ? TILE_H : Ui.ROW_H;
        // A click on the row outside its control is consumed but does nothing. Because of this,
        // pressedRow is set only for hits on the control itself.
        if (!Paint.hit(mx, my, cx, cy, cw, ch)) return true;
        pressedRow = row;
        switch (option.kind) {
            case TOGGLE -> {
                if (option.bool != null) {
                    Vanilla.click();
                    flip(option);
                }
            }
            case ACTION -> {
                // only click when there is something to run
                if (option.action != null) Vanilla.click();
                runAction(option);
            }
            case CHOICE -> {
                Vanilla.click();
                cycle(option);
            }
            case KEYBIND -> {
                Vanilla.click();
                if (captureRow == row) {
                    cancelCapture(option);
                } else {
                    // A capture still open on another row ends first, putting back its keys if
                    // none were pressed.
                    if (captureRow != null && captureRow.option != null) cancelCapture(captureRow.option);
                    captureRow = row;
                    // Capture replaces the accumulated set immediately. Existing keys are
                    // restored only if no replacement is accepted.
                    if (option.hotkey != null) {
                        // The current keys are snapshotted before they are cleared, so
                        // cancelCapture can put them back. The copy must happen first, because
                        // clearKeys empties the set the snapshot reads from.
                        captureKeys = List.copyOf(option.hotkey.keys());
                        option.hotkey.clearKeys();
                    }
                }
            }
            case INT, DOUBLE -> {
                int fx = cx + trackW() + 4;
                // Only AELL draws a separate number field, and only for ints. Everywhere else the
                // whole control acts as a slider.
                if (layout == Layout.AELL && option.kind == Model.Kind.INT && Paint.hit(mx, my, fx, cy, Ui.FIELD_W, Ui.CTRL_H)) {
                    Vanilla.click();
                    editRow = row;
                    editText = option.number == null ? "" : String.valueOf(option.number.get());
                } else {
                    // A slider jumps to where you pressed and follows the drag.
                    dragRow = row;
                    applySlider(row, option, mx);
                }
            }
        }
        return true;
    }

    private void cancelCapture(Model.Option option) {
        captureRow = null;
        // Old keys are restored only if capture ended with nothing bound. A chord the user already
        // pressed is kept, and the snapshot is dropped either way.
        if (option.hotkey != null && option.hotkey.keys().isEmpty() && !captureKeys.isEmpty()) {
            for (int keyCode : captureKeys) option.hotkey.addKey(keyCode);
            captureKeys = List.of();
            afterChange();
        } else {
            captureKeys = List.of();
        }
    }

    private void finishCapture() {
        // Ends capture and keeps whatever keys are bound now, which may be none.
        captureRow = null;
        captureKeys = List.of();
        afterChange();
    }

    private void runAction(Model.Option option) {
        if (option.action == null) return;
        // save before the action, which may leave the screen
        model.save();
        option.action.run();
    }

    private void applySlider(Row row, Model.Option option, int mx) {
        Layout layout = layoutMode();
        int x = layout == Layout.GRID ? row.x : ctrlX();
        // The slider width depends on the layout. Grid tiles use their own width, rows use the
        // full control column, and AELL uses only the track left of the number field.
        int tw = layout == Layout.GRID ? row.w : layout == Layout.ROWS ? ctrlW : trackW();
        // the aell track has no inset; the vanilla sliders keep 4px at each end
        float fraction = layout == Layout.AELL
                ? Ui.clamp01((float) (mx - x) / tw)
                : Ui.clamp01((float) (mx - x - 4) / Math.max(1, tw - 8));
        if (option.kind == Model.Kind.INT && option.number != null) {
            option.number.set(Num.fromFraction(fraction, option.number.min(), option.number.max(), option.scale));
        } else if (option.kind == Model.Kind.DOUBLE && option.decimal != null) {
            Values.Dbl value = option.decimal;
            double raw = value.min() + (value.max() - value.min()) * fraction;
            // Doubles are interpolated linearly and then snapped to the option's step within its
            // range. Ints go through Num.fromFraction with the option's scale instead.
            value.set(Num.snap(raw, value.min(), value.max(), value.step()));
        }
        afterChange();
    }

    public boolean onMouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (dragRow != null && dragRow.option != null) {
            applySlider(dragRow, dragRow.option, (int) click.x());
            return true;
        }
        if (dragScroll) {
            int delta = (int) click.y() - dragScrollGrab;
            dragScrollGrab = (int) click.y();
            // Converts a thumb drag in pixels into a content scroll by scaling with maxScroll over
            // the thumb's travel span. This must mirror the thumb size in drawScrollbar, or the
            // thumb drifts away from the pointer. Example: bodyH 200 and contentH 800 give a thumb
            // of max(16, 40000/800) = 50 and a span of 150. maxScroll is 600, so a 10px drag
            // scrolls 10 * 600 / 150 = 40. The Math.max(1, …) guards keep the division defined
            // when the body or content height is zero.
            int span = Math.max(1, bodyH - Math.max(Ui.SCROLL_THUMB_MIN, bodyH * bodyH / Math.max(1, contentH)));
            scroll += delta * maxScroll() / span;
            clampScroll();
            return true;
        }
        return false;
    }

    public boolean onMouseReleased(MouseButtonEvent click) {
        // The click sound plays when a slider drag ends. Every release clears drag and press
        // state.
        if (dragRow != null) Vanilla.click();
        dragRow = null;
        dragScroll = false;
        pressedRow = null;
        return false;
    }

    public boolean onMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (switcher.scroll(mouseX, mouseY, horizontal, vertical)) return true;
        // over an overflowing tab strip the wheel scrolls the tabs and is consumed
        int stripY = panelY + Ui.HEADER_H;
        if (tabScrollMax > 0 && mouseY >= stripY && mouseY < stripY + Ui.TABS_H) {
            // Horizontal wheel input wins when present. Otherwise vertical wheel input is negated,
            // so wheel-down moves the strip right. Each notch moves it 24px, whatever its
            // magnitude.
            double wheel = horizontal != 0 ? horizontal : -vertical;
            if (wheel != 0) scrollTabs((int) Math.signum(wheel) * Ui.TAB_SCROLL_STEP);
            // Over an overflowing strip the wheel is consumed even when it has no delta, so it
            // never also scrolls the body.
            return true;
        }
        if (vertical == 0 || !scrollable()) return false;
        // Wheel input outside the body band is left to other handlers.
        if (mouseY < bodyY || mouseY > bodyY + bodyH) return false;
        // Each wheel notch scrolls 3 * 22 = 66px, whatever its magnitude.
        scroll -= (int) Math.signum(vertical) * Ui.SCROLL_WHEEL_ROWS * 22;
        clampScroll();
        return true;
    }

    // ── Keyboard ────────────────────────────────────────────────────────────────────────

    @Override
    public boolean onKeyTyped(KeyEvent input) {
        int key = input.key();
        if (switcher.key(input)) return true;
        // while capturing, keys build the chord: Escape ends it, Delete or Backspace clears it
        if (captureRow != null && captureRow.option != null) {
            Model.Option option = captureRow.option;
            // Escape keeps whatever chord was built so far, even an empty one, and ends capture
            // without restoring the previous keys.
            if (key == KeyCodes.KEY_ESCAPE) {
                finishCapture();
            } else if (key == 261 || key == 259) { // Delete, Backspace
                // Delete or Backspace leaves the keybind deliberately empty, and the old keys are
                // not restored.
                if (option.hotkey != null) option.hotkey.clearKeys();
                finishCapture();
            } else {
                // Every other key is added to the chord, and capture stays open for more.
                if (option.hotkey != null) {
                    option.hotkey.addKey(key);
                    afterChange();
                }
            }
            // While a key is being captured, every key is consumed, so none of them reach
            // navigation or the screen close.
            return true;
        }

        // the number field swallows every key while editing
        if (editRow != null) {
            // While a number is being edited, every key is consumed. Escape commits rather than
            // discarding, the same as Enter.
            switch (key) {
                case KeyCodes.KEY_ESCAPE -> commitEdit();
                case 257, 335 -> commitEdit(); // Enter, keypad Enter
                case 259 -> { // Backspace
                    if (!editText.isEmpty()) editText = editText.substring(0, editText.length() - 1);
                }
                // Up and Down step the value
                case 264, 265 -> stepEdit(key == 265);
                default -> {
                }
            }
            return true;
        }
        if (searchFocus) {
            switch (key) {
                case 259 -> { // Backspace
                    if (!search.isEmpty()) {
                        search = search.substring(0, search.length() - 1);
                        // Editing the query jumps the results back to the top.
                        scroll = 0;
                        layout();
                    }
                    return true;
                }
                case KeyCodes.KEY_ESCAPE -> {
                    // Clear the query first; only an empty field closes the panel.
                    if (search.isEmpty()) goBack();
                    else {
                        search = "";
                        searchFocus = false;
                        scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
                        layout();
                    }
                    return true;
                }
                case 257, 335 -> { // Enter, keypad Enter
                    searchFocus = false;
                    return true;
                }
                default -> {
                    // Tab and Ctrl shortcuts fall through; every other key stays in the field.
                    if (key != 258 && !isCtrlDown()) return true;
                }
            }
        }

        // Ctrl+F focuses the search field
        if (key == 70 && isCtrlDown()) {
            searchFocus = true;
            return true;
        }

        switch (key) {
            case KeyCodes.KEY_ESCAPE -> {
                // The first Esc closes the open menu.
                if (dropdownOpen) dropdownOpen = false;
                else if (search.isEmpty()) goBack();
                else {
                    search = "";
                    scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
                    layout();
                }
            }
            case 257, 335, 32 -> activateFocused(); // Enter, keypad Enter, Space
            case 258 -> moveFocus(isShiftDown() ? -1 : 1); // Tab
            case 265 -> moveFocus(-1); // Up
            case 264 -> moveFocus(1); // Down
            case 266 -> { // Page Up
                scroll -= bodyH;
                clampScroll();
            }
            case 267 -> { // Page Down
                scroll += bodyH;
                clampScroll();
            }
            case 268 -> scroll = 0; // Home
            // A jump to the end needs no clamp, because maxScroll() is already within range.
            case 269 -> scroll = maxScroll(); // End
            case 263 -> selectTab(neighbourTab(-1)); // Left
            case 262 -> selectTab(neighbourTab(1)); // Right
            default -> {
                return super.onKeyTyped(input);
            }
        }
        return true;
    }

    @Override
    public boolean onCharTyped(CharacterEvent event) {
        char c = (char) event.codepoint();
        if (editRow != null) {
            // Only digits are accepted, so a minus sign cannot be typed. Negative values are
            // reached only by stepping with Up and Down.
            if (c >= '0' && c <= '9') editText = editText + c;
            return true;
        }
        // Control characters below 32 are ignored. Each character typed restarts the search from
        // the top.
        if (searchFocus && c >= 32) {
            search = search + c;
            scroll = 0;
            layout();
            return true;
        }
        return super.onCharTyped(event);
    }

    /**
     * Activates the focused option as a click on its control would.
     */
    private void activateFocused() {
        // A cursor at -1 or out of range does nothing.
        if (focus < 0 || focus >= focusRows.size()) return;
        Row row = focusRows.get(focus);
        Model.Option option = row.option;
        if (option == null) return;
        switch (option.kind) {
            case TOGGLE -> {
                if (option.bool != null) flip(option);
            }
            case ACTION -> runAction(option);
            case CHOICE -> cycle(option);
            case INT -> {
                editRow = row;
                editText = option.number == null ? "" : String.valueOf(option.number.get());
            }
            case KEYBIND -> {
                captureRow = row;
                if (option.hotkey != null) {
                    captureKeys = List.copyOf(option.hotkey.keys());
                    option.hotkey.clearKeys();
                }
            }
            // Doubles have no keyboard action. They change only by mouse.
            case DOUBLE -> {
            }
        }
    }

    /**
     * Steps the edited value by 1, or by 10 with Shift, within the option's range.
     */
    private void stepEdit(boolean up) {
        Row row = editRow;
        if (row == null || row.option == null || row.option.number == null) return;
        int current = parseEdit(row.option.number.get());
        int step = isShiftDown() ? Ui.STEP_FAST : 1;
        // A step never leaves the option's range. Example: at max 100, Shift+Up from 95 gives 100.
        int next = Ui.clamp(current + (up ? step : -step), row.option.number.min(), row.option.number.max());
        editText = String.valueOf(next);
    }

    private int parseEdit(int fallback) {
        try {
            // Text that will not parse, such as an empty field or digits beyond int range, steps
            // from the option's current value instead.
            return Integer.parseInt(editText);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void commitEdit() {
        Row row = editRow;
        if (row == null || row.option == null || row.option.number == null) {
            editRow = null;
            return;
        }
        Values.Int value = row.option.number;
        // An empty or unparsable field ends the edit and leaves the value unchanged.
        if (editText.isEmpty()) {
            editRow = null;
            return;
        }
        int parsed;
        try {
            parsed = Integer.parseInt(editText);
        } catch (NumberFormatException e) {
            editRow = null;
            return;
        }
        // out-of-range input is clamped, with a brief flash
        if (parsed < value.min() || parsed > value.max()) {
            // Input out of range is clamped rather than rejected, and the field border flashes for
            // 200 ms to show the clamp happened.
            blinkUntil = Util.getMillis() + 200;
        }
        value.set(Ui.clamp(parsed, value.min(), value.max()));
        editRow = null;
        afterChange();
    }

    /** Moves over enabled option rows only, wrapping at either end. */
    private void moveFocus(int delta) {
        if (focusRows.isEmpty()) return;
        int next = focus + delta;
        // Wrap-around. Starting from -1, a step back lands on the last row and a step forward
        // lands on the first row.
        if (next < 0) next = focusRows.size() - 1;
        else if (next >= focusRows.size()) next = 0;
        focus = next;
        searchFocus = false;
        scrollIntoView(focusRows.get(next));
    }

    /**
     * The 4px margin keeps the focused row off the very edge of the body. clampScroll keeps the
     * result within the content.
     */
    private void scrollIntoView(Row row) {
        int margin = 4;
        int top = row.y - margin;
        int bottom = row.y + row.h + margin;
        if (top < scroll) scroll = top;
        else if (bottom > scroll + bodyH) scroll = bottom - bodyH;
        clampScroll();
    }

    private void selectTab(int index) {
        // tabs that open another screen are navigation, not pages: save and open, leaving the
        // remembered tab unchanged
        Model.Tab target = tabs.isEmpty() ? null : tabs.get(Ui.clamp(index, 0, tabs.size() - 1));
        if (target != null && target.opens != null) {
            model.save();
            Nav.open(target.opens.get(), this);
            return;
        }
        // Picking the current tab does nothing, unless a search is active, in which case it clears
        // the search.
        if (index == tab && search.isEmpty()) return;

        // The old tab's scroll has to be stored before the tab changes, because scrollKey()
        // depends on the current tab.
        SCROLL_MEMORY.put(scrollKey(), scroll);
        model.save();
        tab = Ui.clamp(index, 0, Math.max(0, tabs.size() - 1));
        TAB_MEMORY.put(model.modId(), tab);
        search = "";
        searchFocus = false;
        focus = -1;
        editRow = null;
        // Switching tabs cancels any capture, which restores the keys if nothing was pressed.
        if (captureRow != null && captureRow.option != null) cancelCapture(captureRow.option);
        scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
        layout();
        showTabInStrip(tab);
    }

    /**
     * Switches to a tab and scrolls to the option, outlining it briefly.
     */
    private void jumpTo(String tabKey, @Nullable String optionKey) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).key.equals(tabKey)) {
                selectTab(i);
                break;
            }
        }
        // The outline deadline is set even when no row matches. A missing option just means
        // nothing gets outlined.
        jumpKey = optionKey;
        jumpUntil = Util.getMillis() + Ui.JUMP_HIGHLIGHT_MS;
        if (optionKey == null) return;
        for (Row row : rows) {
            if (row.kind == Row.Kind.OPTION && row.option != null && row.option.key.equals(optionKey)) {
                scrollIntoView(row);
                break;
            }
        }
    }

    private void goBack() {
        model.save();
        // With nothing recorded (Mod Menu opens the screen itself), Back returns to the screen's parent.
        if (Nav.peek() == null && getParent() != null) GuiBase.openGui(getParent());
        else Nav.back();
    }

    private void afterChange() {
        // keybind changes must reach malilib's used-key cache
        InputEventHandler.getKeybindManager().updateUsedKeys();
        conflicts = Conflicts.scan(allKeybindOptions(), this::nameOf, model.maliModName());
        layout();
    }

    /**
     * Only the count is compared, so an unchanged set never triggers a relayout.
     */
    private boolean headerButtonsChanged() {
        // A change that keeps the same number of header buttons, such as different labels, does
        // not trigger a relayout.
        return model.headerButtons().size() != headBoxes.size() + hidden.size();
    }

    private boolean scrollable() {
        return bodyH > 0 && contentH > bodyH;
    }

    private int maxScroll() {
        return Math.max(0, contentH - bodyH);
    }

    private void clampScroll() {
        scroll = Ui.clamp(scroll, 0, maxScroll());
        // Every clamp also records the scroll under the current key, so the position survives tab
        // switches and reopening the screen.
        SCROLL_MEMORY.put(scrollKey(), scroll);
    }

    /**
     * Key for SCROLL_MEMORY: per tab, or one shared entry while searching.
     */
    private String scrollKey() {
        // All search results share one scroll entry per mod, separate from the tab entries.
        return search.isEmpty() ? model.modId() + "#" + tab : model.modId() + "#search";
    }

    private int changedInTab(int index) {
        if (index < 0 || index >= tabs.size()) return 0;
        int count = 0;
        for (Model.Option option : tabs.get(index).allOptions()) {
            if (!option.isDefault()) count++;
        }
        return count;
    }

    @Nullable
    private Row rowAt(int mx, int my) {
        if (my < bodyY || my >= bodyY + bodyH) return null;
        if (mx < panelX || mx >= panelX + panelW) return null;
        for (Row row : rows) {
            int top = rowTop(row);
            // grid tiles only answer within their own column
            if (my >= top && my < top + row.h && (row.x < 0 || mx >= row.x && mx < row.x + row.w)) return row;
        }
        return null;
    }

    private String nameOf(String optionKey) {
        return Strings.raw(model.nameKey(optionKey), optionKey);
    }

    private List<Model.Option> allKeybindOptions() {
        List<Model.Option> out = new ArrayList<>();
        for (Model.Tab modelTab : tabs) {
            for (Model.Option option : modelTab.allOptions()) {
                if (option.kind == Model.Kind.KEYBIND) out.add(option);
            }
        }
        return out;
    }

    /** Where the name matched, so those characters can be highlighted; {@code null} means no match.
     *  A match on the key or tooltip only gives position -1. */
    private int @Nullable [] match(Model.Option option, String needle) {
        String name = nameOf(option.key);
        // Matching is case-insensitive using Locale.ROOT, so the result does not depend on the
        // user's locale. The name is tried first because only a name match has highlightable
        // positions.
        int at = name.toLowerCase(Locale.ROOT).indexOf(needle);
        if (at >= 0) return new int[]{at, needle.length()};

        if (option.key.toLowerCase(Locale.ROOT).contains(needle)) return new int[]{-1, 0};

        String tip = Strings.raw(model.tooltipKey(option.key), "");
        return tip.toLowerCase(Locale.ROOT).contains(needle) ? new int[]{-1, 0} : null;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void removed() {
        super.removed();
        // A pending edit is committed and a capture cancelled before the save, so the save sees
        // final values.
        commitEdit();
        if (captureRow != null && captureRow.option != null) cancelCapture(captureRow.option);
        // The scroll position is stored before the search is cleared, because scrollKey() depends
        // on whether a search is active.
        SCROLL_MEMORY.put(scrollKey(), scroll);
        // the search is not kept across openings
        search = "";
        model.save();
    }

    private record TipLine(String text, int color) {}

    /** Horizontal room a tab icon takes. */
    private static int iconRoom(@Nullable Identifier icon) {
        return icon == null ? 0 : 15;
    }

    /** Room for the chevron on tabs that open another screen. */
    private static int opensRoom(Model.Tab tab) {
        return tab.opens == null ? 0 : 7;
    }

    /** Nearest tab in the given direction that is not an opens-tab, or the current tab. */
    private int neighbourTab(int step) {
        // Walks outward from the current tab, skipping opens-tabs. If nothing qualifies, it
        // returns the current tab and selectTab does nothing.
        for (int i = tab + step; i >= 0 && i < tabs.size(); i += step) {
            if (tabs.get(i).opens == null) return i;
        }
        return tab;
    }

    /** Clamps to a valid tab, moving off tabs that open another screen when another tab exists. */
    private int contentTab(int index) {
        // The index is clamped first. If it lands on an opens-tab, the nearest content tab on the
        // left is preferred, then the nearest on the right. If every tab opens another screen, the
        // clamped index is kept.
        int clamped = Ui.clamp(index, 0, Math.max(0, tabs.size() - 1));
        if (tabs.isEmpty() || tabs.get(clamped).opens == null) return clamped;

        for (int i = clamped - 1; i >= 0; i--) {
            if (tabs.get(i).opens == null) return i;
        }
        for (int i = clamped + 1; i < tabs.size(); i++) {
            if (tabs.get(i).opens == null) return i;
        }
        return clamped;
    }

    private record TabBox(int index, String label, String full, int x, int y, int w, int pad, @Nullable Identifier icon) {
        boolean clipped() {
            return !label.equals(full);
        }

        @Nullable
        public Identifier icon() {
            return icon;
        }
    }

    private record HeadBox(@Nullable Model.HeaderButton button, String label, int x, int w, boolean foreign) {
        @Nullable
        public Model.HeaderButton button() {
            return button;
        }
    }

    private static final class Row {
        final Kind kind;
        final @Nullable Model.Section section;
        final @Nullable Model.Option option;
        /** name of the tab a search result comes from; null outside search. */
        final @Nullable String tabPrefix;
        final int matchFrom;
        final int matchLen;
        int y;
        int h;
        int indent;
        int swatchCol;

        // set in grid mode; x < 0 means the row spans the whole body width
        int x = -1;
        int w;

        private Row(Kind kind, @Nullable Model.Section section, @Nullable Model.Option option, @Nullable String tabPrefix, int matchFrom, int matchLen) {
            this.kind = kind;
            this.section = section;
            this.option = option;
            this.tabPrefix = tabPrefix;
            this.matchFrom = matchFrom;
            this.matchLen = matchLen;
        }

        static Row section(Model.Section section) {
            return new Row(Kind.SECTION, section, null, null, -1, 0);
        }

        static Row option(Model.Option option, Model.Section section, @Nullable String tabPrefix, int matchFrom, int matchLen) {
            return new Row(Kind.OPTION, section, option, tabPrefix, matchFrom, matchLen);
        }

        enum Kind {SECTION, OPTION}
    }
}

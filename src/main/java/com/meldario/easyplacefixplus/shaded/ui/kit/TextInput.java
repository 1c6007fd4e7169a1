package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.function.Consumer;
import java.util.function.IntPredicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.IMEPreeditOverlay;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * A single-line text field: typing, selection with shift+arrows, copy/cut/paste, double-click select all, drag select, centered text, a placeholder hint, a search leading icon, and optional password masking. Scrolls its text horizontally to keep the caret visible. One global {@linkplain TextFocus focus} owns keyboard capture.
 */
@Environment(EnvType.CLIENT)
public final class TextInput extends Widget implements TextFocus.Target {
    private String text = "";
    /** Selection endpoints; caret == anchor means no selection. */
    private int caret;
    private int anchor;
    private int scrollPx;
    private boolean centered;
    private boolean focused;
    private boolean dragging;
    /** Caret blink phase origin — restarted on every edit / focus so the caret stays visible while typing. */
    private long blinkFrom;
    /** Live IME composition, painted at the caret while {@link #focused}; set/cleared by {@link #preedit}. */
    private @Nullable IMEPreeditOverlay preedit;

    /** Hint / placeholder shown while empty and unfocused. */
    private String hint = "";
    private int maxLength = 256;
    private boolean searchIcon;
    private boolean masked;
    /** Codepoint whitelist; defaults to everything. */
    private IntPredicate filter = c -> true;

    private @Nullable Consumer<String> onChange;
    private @Nullable Consumer<String> onSubmit;
    private @Nullable Runnable onFocus;
    private @Nullable String tooltip;

    public TextInput hint(String hint) {
        this.hint = hint;
        return this;
    }

    /**
     * Reserve horizontal space for, and draw, a leading magnifier search icon.
     */
    public TextInput searchIcon(boolean searchIcon) {
        this.searchIcon = searchIcon;
        return this;
    }

    public TextInput maxLength(int maxLength) {
        this.maxLength = Math.max(1, maxLength);
        return this;
    }
    public TextInput centered(boolean centered) {
        this.centered = centered;
        return this;
    }
    public TextInput masked(boolean masked) {
        this.masked = masked;
        return this;
    }
    public TextInput filter(IntPredicate filter) {
        this.filter = filter;
        return this;
    }
    public TextInput onChange(@Nullable Consumer<String> onChange) {
        this.onChange = onChange;
        return this;
    }
    public TextInput onSubmit(@Nullable Consumer<String> onSubmit) {
        this.onSubmit = onSubmit;
        return this;
    }
    public TextInput onFocus(@Nullable Runnable onFocus) {
        this.onFocus = onFocus;
        return this;
    }
    public TextInput tooltip(@Nullable String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public String text() {
        return text;
    }
    public void setText(String text) {
        // Content is cleaned with the current filter, so setting a filter after the text leaves
        // old text unfiltered until the next setText.
        String cleaned = clean(text == null ? "" : text);
        // Truncates by UTF-16 chars, so the cut can split a surrogate pair at the limit.
        this.text = cleaned.length() > maxLength ? cleaned.substring(0, maxLength) : cleaned;
        // Caret and anchor both go to the end, leaving no selection; scrolling restarts from the
        // left.
        caret = this.text.length();
        anchor = caret;
        scrollPx = 0;
    }

    public boolean focused() {
        return focused;
    }
    /** Move keyboard focus in or out; focusing restarts the caret blink so it is immediately visible. */
    public void setFocused(boolean focused) {
        // onFocus only fires on an unfocused-to-focused change, not when focus is set again.
        if (focused && !this.focused && onFocus != null) onFocus.run();
        this.focused = focused;
        dragging = false;
        blinkFrom = Util.getMillis();
        if (focused) {
            // Focusing also takes the keyboard, wherever the call came from.
            TextFocus.take(this);
        } else {
            // Losing focus collapses any selection to the caret.
            anchor = caret;
            preedit = null; // defocusing drops the composition
            TextFocus.release(this);
        }
    }

    /** Hiding releases the keyboard — a hidden field must not keep it. */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        dropInputIfIdle();
    }

    /** A disabled field must not keep the keyboard. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dropInputIfIdle();
    }

    /** While focused but hidden or disabled, release keyboard capture and drop the composition. */
    private void dropInputIfIdle() {
        // The focused flag stays set; only the keyboard capture and composition are dropped.
        if (focused && (!visible || !enabled)) {
            preedit = null;
            TextFocus.release(this);
        }
    }

    @Override
    public void preedit(@Nullable PreeditEvent event) {
        // Compositions arriving while unfocused are discarded.
        preedit = focused ? TextFocus.overlay(event, h) : null;
    }

    /** Select the entire content (caret to end, anchor to start). */
    public void selectAll() {
        anchor = 0;
        caret = text.length();
    }

    /** Insert {@code s} at the caret, replacing any selection, honouring {@code maxLength} and the filter. */
    public void insert(String s) {
        String add = clean(s);
        int start = selStart();
        int end = selEnd();
        // Room is the limit minus the text that survives the replacement. With maxLength 10, text
        // "abcdefgh" and "cd" selected, room is 10 - 6 = 4.
        int room = Math.max(0, maxLength - (text.length() - (end - start)));
        // A full field rejects non-empty input outright, but an empty insert still goes through,
        // so cut and delete work at the limit.
        if (room == 0 && !add.isEmpty()) return;
        // Overlong input is truncated to fit, not rejected; a paste keeps its leading part.
        if (add.length() > room) add = add.substring(0, room);
        text = new StringBuilder(text).replace(start, end, add).toString();
        caret = start + add.length();
        anchor = caret;
        changed();
    }

    private int selStart() {
        return Math.min(caret, anchor);
    }

    private int selEnd() {
        return Math.max(caret, anchor);
    }

    /** Strip control chars + disallowed codepoints from typed text (also used to sanitise inserts). */
    private String clean(String in) {
        StringBuilder sb = new StringBuilder();
        in.codePoints().forEach(cp -> {
            // Drops C0 controls (below 32) and DEL before the filter sees them, so a filter cannot
            // let a newline or tab in.
            if (cp >= 32 && cp != 127 && filter.test(cp)) sb.appendCodePoint(cp);
        });
        return sb.toString();
    }

    /** After an edit: restart the caret blink and notify the change listener. */
    private void changed() {
        blinkFrom = Util.getMillis(); // a real edit restarts the caret blink so it stays visible while typing
        if (onChange != null) onChange.accept(text);
    }

    private int textX() {
        return x + 4 + (searchIcon ? 11 : 0);
    }
    private int textRoom() {
        return Math.max(0, x + w - 4 - textX());
    }

    private int centerOffset(Font font, int room) {
        if (!centered) return 0;
        String probe = shown();
        // Centering measures the hint when the hint is what gets drawn, so the hint is centered
        // too.
        if (probe.isEmpty() && !focused) probe = hint;
        // Text wider than the room gets offset 0 and scrolls instead of centering.
        return Math.max(0, (room - font.width(probe)) / 2);
    }

    private String shown() {
        // A masked field shows stars, focused or not. Both forms keep one char per char, so
        // indices match the text.
        return masked ? "*".repeat(text.length()) : text;
    }

    @Override
    public void render(GuiContext ctx, int mx, int my) {
        if (!visible || w <= 0) return;
        Font font = Kit.font();
        boolean hover = contains(mx, my);
        // Classic composes the vanilla beveled EditBox chrome; modern keeps the rounded card.
        boolean vanilla = Style.vanilla();
        if (vanilla) Vanilla.field(ctx, x, y, w, h, focused);
        else Paint.card(ctx, x, y, w, h, 3, 0xF0121215, focused ? Ui.C_ACCENT : hover && enabled ? 0x40FFFFFF : 0x24FFFFFF);

        // Leading search icon.
        if (searchIcon) Paint.icon(ctx, Paint.SEARCH_ICON, x + 4, y + (h - 7) / 2, 0xFFE0B341);

        int room = textRoom();
        int baseX = textX() + centerOffset(font, room);
        String shown = shown();

        if (shown.isEmpty() && !focused) {
            String hintDraw = Paint.fit(font, hint, room);
            // Classic and modern use different placeholder grays.
            Paint.midText(ctx, font, hintDraw, baseX, y, h, vanilla ? 0xFF707070 : Ui.C_TEXT_3, false);
        } else {
            keepCaretVisible(font, room);
            ctx.enableScissor(textX(), y, textX() + room, y + h);
            int tx = baseX - scrollPx;

            // Selection highlight.
            int selA = selStart(), selB = selEnd();
            if (selA != selB && focused) {
                int x1 = tx + font.width(shown.substring(0, selA));
                int x2 = tx + font.width(shown.substring(0, selB));
                Paint.rect(ctx, x1, y + 2, x2 - x1, h - 4, Ui.alpha(Ui.C_ACCENT, 0.6f));
            }

            int textColor = vanilla ? (enabled ? 0xFFFFFFFF : 0xFFA0A0A0) : (enabled ? Ui.C_TEXT : Ui.C_TEXT_OFF);
            Paint.midText(ctx, font, shown, tx, y, h, textColor, false);

            // Blinking caret, measured from the string.
            boolean blink = ((Util.getMillis() - blinkFrom) / Ui.CARET_MS) % 2 == 0;
            // Caret index is clamped to the shown length so substring cannot throw.
            int caretX = tx + font.width(shown.substring(0, Math.min(caret, shown.length())));
            if (focused && blink) Paint.rect(ctx, caretX, y + 2 + 1, 1, h - 4 - 2, vanilla ? 0xFFFFFFFF : Ui.C_TEXT);
            ctx.disableScissor();

            // While focused, report the caret (or show the IME composition) to the platform.
            if (focused && enabled) reportCaret(ctx, Ui.clamp(caretX, textX(), textX() + room));
        }

        if (hover && enabled) {
            ctx.requestCursor(CursorTypes.IBEAM);
            Tooltip.offer(this, tooltip);
        }
    }

    /** Claim OS text input, then show the composition overlay or hand the platform this field's caret rectangle. */
    private void reportCaret(GuiContext ctx, int boundedCaretX) {
        // Taken every frame, so a focused field gets the keyboard back after another target
        // releases it.
        TextFocus.take(this);
        if (preedit != null) TextFocus.showPreedit(ctx, preedit, boundedCaretX, y);
        else TextFocus.caret(this, boundedCaretX, y, y + h);
    }

    private void keepCaretVisible(Font font, int room) {
        String shown = shown();
        int caretPx = font.width(shown.substring(0, Math.min(caret, shown.length())));
        int total = font.width(shown);
        // Keeps the caret at most room - 1 px from the left edge. With room 100 and the caret at
        // 150 px, scroll becomes 51.
        if (caretPx - scrollPx > room - 1) scrollPx = caretPx - room + 1;
        if (caretPx < scrollPx) scrollPx = caretPx;
        // Clamps scroll to [0, total - room + 1] so no blank space opens past the text end when
        // the caret moves back.
        scrollPx = Math.max(0, Math.min(scrollPx, Math.max(0, total - room + 1)));
    }

    /** Map a mouse x to the nearest caret index. */
    private int indexAt(double mx) {
        Font font = Kit.font();
        String shown = shown();
        // Undoes the same offsets render applies, so a click maps to the glyph drawn under the
        // cursor.
        double rel = mx - textX() - centerOffset(font, textRoom()) + scrollPx;
        if (rel <= 0) return 0;
        int acc = 0;
        for (int i = 0; i < shown.length(); i++) {
            int next = acc + font.width(String.valueOf(shown.charAt(i)));
            // A click left of a glyph's midpoint puts the caret before it. With glyphs 0..6 px, a
            // click at 2.9 gives index 0 and 3.0 gives index 1.
            if (rel < (acc + next) / 2.0) return i;
            acc = next;
        }
        return shown.length();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (!contains(click.x(), click.y()) || !enabled) return false;
        if (!Kit.left(click)) {
            // A non-left click only focuses the field.
            setFocused(true);
            return true;
        }
        setFocused(true);
        if (doubled) {
            // Double-click selects all.
            selectAll();
            return true;
        }
        caret = indexAt(click.x());
        // Shift-click extends the selection from the existing anchor.
        if (!click.hasShiftDown()) anchor = caret;
        dragging = true;
        blinkFrom = Util.getMillis();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        // Drags that start on another widget, or after focus is lost, are ignored.
        if (!dragging || !focused) return false;
        caret = indexAt(click.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        boolean was = dragging;
        // Reports handled only when this field started the drag.
        dragging = false;
        return was;
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        if (!focused || !enabled) return false;
        int code = key.key();
        String clip;
        if (key.isSelectAll()) { selectAll(); return true; }
        if (key.isCopy() || key.isCut()) {
            clip = selected();
            // A masked value must never reach the clipboard.
            if (!clip.isEmpty() && !masked) Minecraft.getInstance().keyboardHandler.setClipboard(clip);
            if (key.isCut() && !clip.isEmpty()) insert("");
            return true;
        }
        if (key.isPaste()) {
            // Newlines become spaces before clean runs, so a multi-line paste stays one line with
            // its words apart.
            insert(Minecraft.getInstance().keyboardHandler.getClipboard().replace('\n', ' ').replace('\r', ' '));
            return true;
        }
        boolean shift = key.hasShiftDown();
        boolean word = key.hasControlDownWithQuirk();
        if (code == 263 || code == 262) { // left / right
            int step = code == 263 ? -1 : 1;
            int selA = selStart(), selB = selEnd();
            // A plain arrow with a selection collapses to that side instead of moving one step.
            if (!shift && selA != selB && !word) caret = step < 0 ? selA : selB;
            else caret = word ? wordEdge(caret, step) : Ui.clamp(caret + step, 0, text.length());
            if (!shift) anchor = caret;
            blinkFrom = Util.getMillis();
            return true;
        }
        if (code == 268 || code == 269) { // home / end
            caret = code == 268 ? 0 : text.length();
            if (!shift) anchor = caret;
            blinkFrom = Util.getMillis();
            return true;
        }
        if (code == 261 || code == 259) { // delete / backspace
            // With no selection, the anchor is moved one char or one word away so the shared
            // insert("") deletes that range.
            if (caret == anchor) {
                int step = code == 259 ? -1 : 1;
                anchor = word ? wordEdge(caret, step) : Ui.clamp(caret + step, 0, text.length());
            }
            // At an edge the anchor equals the caret, so nothing is deleted.
            if (caret != anchor) insert("");
            return true;
        }
        if (code == 257 || code == 335) { // enter / keypad enter
            // Enter is consumed even with no submit listener, so it never reaches other handlers.
            if (onSubmit != null) onSubmit.accept(text);
            return true;
        }
        return false;
    }

    private String selected() {
        return text.substring(selStart(), selEnd());
    }

    /** Ctrl+Left/Right jump: skip spaces then a word, or a word then spaces, in the {@code step} direction. */
    private int wordEdge(int from, int step) {
        int i = from;
        // Moving left skips spaces and then the word; moving right skips the word and then the
        // spaces.
        boolean skipSpaces = step < 0; // moving left: eat trailing spaces first, then the word
        i = skip(i, step, skipSpaces);
        i = skip(i, step, !skipSpaces);
        return i;
    }

    private int skip(int i, int step, boolean spaces) {
        int p = i;
        // For rightward motion, i is the logical boundary before the character at i.
        int r = step < 0 ? p - 1 : p;
        while (r >= 0 && r < text.length() && (text.charAt(r) == ' ') == spaces) {
            p += step;
            r += step;
        }
        return p;
    }

    @Override
    public @Nullable TextInput textInput() {
        return this;
    }

    @Override
    public boolean charTyped(CharacterEvent ch) {
        if (!focused || !enabled) return false;
        if (ch.isAllowedChatCharacter()) insert(ch.codepointAsString());
        // Every char event is consumed while focused, even ones that insert nothing.
        return true;
    }
}

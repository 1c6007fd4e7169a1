/*
 * Builds a centered dialog popup from chained calls (text paragraphs, widget rows and footer
 * buttons), and open() lays it out and pushes it onto the Layers stack. Layout is recomputed on
 * every render from the current screen size. Paragraphs are wrapped to the inner width and rows
 * are stacked below the text, and the body is clamped to the screen and scrolls when its content
 * is taller. Clicks reach the close X and the buttons first, then rows inside the body, while keys
 * go to the focused text input with Escape, Tab and Enter handled by the dialog itself. Every
 * input handler returns true, claiming the event.
 */
package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Style;
import com.meldario.easyplacefixplus.shaded.ui.Ui;
import com.meldario.easyplacefixplus.shaded.ui.Vanilla;

import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.KeyCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/** Centered modal dialog: wrapped text paragraphs, widget rows and a footer of buttons. */
@Environment(EnvType.CLIENT)
public class Modal implements Popup {
	/**
	 * Title bar height; also used to vertically center the close button and the title text.
	 */
	private static final int TITLE_H = 20;

	/**
	 * Buttons narrower than this are widened to it, unless the footer overflows and all buttons
	 * get one shared shrunk width.
	 */
	private static final int BUTTON_MIN_W = 56;

	protected final Layers layers;
	private final String title;
	private final List<String> paragraphs = new ArrayList<>();
	/**
	 * The height function receives the inner content width each layout; a result of 0 (or
	 * negative) hides the row: not rendered, not clicked or scrolled, and no gap.
	 */
	private record Row(Widget widget, IntUnaryOperator height) {}
	private final List<Row> rows = new ArrayList<>();
	private final List<Button> buttons = new ArrayList<>();
	private final IconButton close;

	/**
	 * Clamped in layout to the screen width minus 16, so on a 200-wide screen w becomes 184.
	 */
	private int preferredWidth = 280;
	// Bounds, recomputed by layout() every frame.
	private int x;
	private int y;
	private int w;
	private int h;
	/**
	 * Top and height of the scrolling body viewport.
	 */
	private int bodyY;
	private int bodyH;
	/**
	 * Text lines plus visible rows plus 4-pixel gaps; scroll stays within 0..contentH-bodyH.
	 */
	private int contentH;
	private int scroll;

	/**
	 * Wrapped paragraph lines with "" separators, 10 pixels each.
	 */
	private List<String> lines = List.of();

	/**
	 * Row heights from the last layout, index-aligned with rows; reallocated only when the row
	 * count changes.
	 */
	private int[] heights = new int[0];

	public Modal(Layers layers, String title, String closeTooltip) {
		this.layers = layers;
		this.title = title;
		// The X calls cancel, so onCancel runs when it is clicked.
		close = new IconButton(Glyphs.CROSS, closeTooltip, Button.Style.GHOST, this::cancel);
	}

	/**
	 * Confirmation modal: body text plus cancel/confirm pair, confirm is wired to close the modal and then run
	 * onYes; a danger confirm uses the danger style. The modal is opened before it is returned.
	 */
	public static Modal confirm(Layers layers, String title, String text, String yes, boolean danger, Runnable onYes, String no) {
		// The cancel label doubles as the close X tooltip.
		Modal modal = new Modal(layers, title, no);
		modal.text(text);
		modal.button(new Button(no, Button.Style.SECONDARY, modal::cancel));
		Button confirm = new Button(yes, danger ? Button.Style.DANGER : Button.Style.PRIMARY, () -> {
			// dismiss rather than cancel, so onCancel does not run, and the layer is closed before
			// onYes runs.
			modal.dismiss();
			onYes.run();
		});
		modal.button(confirm);
		// Enter activates the confirm button.
		modal.defaultButton(confirm);
		modal.open();
		return modal;
	}

	public Modal width(int width) {
		this.preferredWidth = width;
		return this;
	}

	/** Wrapped paragraph; a new call starts a new paragraph (separated by one blank line). */
	public Modal text(String text) {
		paragraphs.add(text);
		return this;
	}

	/** A widget row of fixed height, laid out below the text, in the order added. */
	public Modal row(Widget widget, int height) {
		// A fixed height is wrapped as a function that ignores the width.
		return row(widget, width -> height);
	}

	/**
	 * A widget row whose height depends on the inner content width; the body scrolls whenever the content ends up
	 * taller than the available space.
	 */
	public Modal row(Widget widget, IntUnaryOperator heightForWidth) {
		rows.add(new Row(widget, heightForWidth));
		return this;
	}

	public Modal button(Button button) {
		buttons.add(button);
		return this;
	}

	/** The button activated by Enter, without focus moving onto it. */
	public Modal defaultButton(@Nullable Button button) {
		// Enter checks that this button is enabled and runs its action directly.
		this.defaultButton = button;
		return this;
	}

	/** Runs when the modal is cancelled (Escape, the close X, buttons wired to cancel()), not on dismiss(). */
	public Modal onCancel(@Nullable Runnable action) {
		this.onCancel = action;
		return this;
	}

	public void scrollTo(Widget widget) {
		// Consumed on the next layout, which adjusts scroll so the row is visible and then clears
		// the target.
		this.scrollTarget = widget;
	}
	private @Nullable Runnable onCancel;
	private @Nullable Button defaultButton;
	private @Nullable Widget scrollTarget;

	public void open() {
		// Layout first so bounds and contains() are valid before the first render.
		layout();
		layers.push(this);
	}

	public void dismiss() {
		layers.close(this);
	}

	/** Closes the layer, then runs onCancel. */
	public void cancel() {
		// The layer is closed before onCancel runs.
		layers.close(this);
		if (onCancel != null) onCancel.run();
	}

	@Override
	public boolean modal() {
		return true;
	}

	private void layout() {
		Font font = Kit.font();
		int screenW = layers.screenW();
		int screenH = layers.screenH();
		// inner keeps 10 pixels of padding on each side.
		w = Math.min(preferredWidth, Math.max(0, screenW - 16));
		int inner = w - 2 * 10;

		List<String> wrapped = new ArrayList<>();
		for (int i = 0; i < paragraphs.size(); i++) {
			// Blank line between paragraphs: two paragraphs wrapping to 2 and 3 lines give 6
			// lines, 60 pixels.
			if (i > 0) wrapped.add("");
			wrapped.addAll(Kit.wrap(font, paragraphs.get(i), inner));
		}
		lines = wrapped;
		contentH = lines.size() * 10;
		if (heights.length != rows.size()) heights = new int[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			int h = Math.max(0, rows.get(i).height.applyAsInt(inner));
			heights[i] = h;
			// A 4-pixel gap only between non-empty items: 60 px of text with rows of 20, 0 and 30
			// gives 60+4+20+4+30 = 118.
			if (h > 0) contentH += (contentH > 0 ? 4 : 0) + h;
		}

		// Title bar, body padding above and below, footer.
		int chrome = TITLE_H + 10 + 10 + Ui.FOOTER_H;
		// The body may use the screen height minus a 16-pixel margin minus chrome, and is never
		// negative.
		bodyH = Math.max(0, Math.min(contentH, screenH - 16 - chrome));
		h = bodyH + chrome;
		x = (screenW - w) / 2;
		// On very short screens bodyH is 0 and h exceeds the screen, so y is held at 0 to keep the
		// title bar visible.
		y = Math.max(0, (screenH - h) / 2);
		bodyY = y + TITLE_H + 10;

		// revealRow runs before the clamp below, so its scroll is clamped too.
		if (scrollTarget != null) {
			revealRow(scrollTarget);
			scrollTarget = null;
		}
		// Content or screen may have shrunk since the last frame.
		scroll = Ui.clamp(scroll, 0, Math.max(0, contentH - bodyH));
		close.setBounds(x + w - IconButton.size() - 2, y + (TITLE_H - IconButton.size()) / 2,
				IconButton.size(), IconButton.size());

		// Rows start after the text lines, shifted by scroll exactly like the text in render.
		int cy = bodyY + lines.size() * 10 - scroll;
		boolean first = lines.isEmpty();
		for (int i = 0; i < rows.size(); i++) {
			Widget widget = rows.get(i).widget;
			int h = heights[i];
			// Hidden rows get zero-height bounds at the current position and add no gap.
			if (h == 0) {
				widget.setBounds(x + 10, cy, inner, 0);
				continue;
			}
			if (!first) cy += 4;
			first = false;
			widget.setBounds(x + 10, cy, inner, h);
			cy += h;
		}
		int bx = x + w - 10;
		int by = y + h - Ui.FOOTER_H + 4;
		int room = w - 2 * 10;
		int[] widths = new int[buttons.size()];
		int total = 0;
		for (int i = 0; i < buttons.size(); i++) {
			widths[i] = Math.max(BUTTON_MIN_W, buttons.get(i).preferredWidth(font));
			total += widths[i] + (i > 0 ? 6 : 0);
		}
		// Example: room 260 and three buttons wanting 100 each total 312, so each becomes
		// (260-12)/3 = 82, never below 12.
		if (total > room && !buttons.isEmpty()) {
			int each = Math.max(12, (room - 6 * (buttons.size() - 1)) / buttons.size());
			Arrays.fill(widths, each);
		}
		// Placed right to left from the right padding, so the last added button is rightmost.
		for (int i = buttons.size() - 1; i >= 0; i--) {
			bx -= widths[i];
			buttons.get(i).setBounds(bx, by, widths[i], Ui.BUTTON_H);
			bx -= 6;
		}
	}

	private void revealRow(Widget target) {
		// Content-relative offsets, stacking rows by the same gap rules as layout.
		int cy = lines.size() * 10;
		boolean first = lines.isEmpty();
		for (int i = 0; i < rows.size(); i++) {
			int h = heights[i];
			if (h == 0) continue;
			if (!first) cy += 4;
			first = false;
			if (rows.get(i).widget == target) {
				// First scroll down so the row's bottom fits, then up so its top shows; the top
				// wins when the row is taller than the body.
				if (cy + h - scroll > bodyH) scroll = cy + h - bodyH;
				if (cy < scroll) scroll = cy;
				return;
			}
			cy += h;
		}
	}

	@Override
	public boolean contains(double mouseX, double mouseY) {
		return Paint.hit((int) Math.floor(mouseX), (int) Math.floor(mouseY), x, y, w, h);
	}

	@Override
	public void render(GuiContext ctx, int mouseX, int mouseY) {
		// Re-laid out every frame so screen resizes and changing row heights apply immediately.
		layout();
		Font font = Kit.font();
		if (Style.vanilla()) {
			Vanilla.popup(ctx, x, y, w, h);
		} else {
			Paint.card(ctx, x, y, w, h, 4, Ui.C_PANEL, Ui.C_PANEL_EDGE);
			Paint.rect(ctx, x + 1, y + 1, w - 2, TITLE_H - 1, Ui.C_CHROME);
			Paint.rect(ctx, x, y + TITLE_H, w, 1, Ui.C_DIVIDER);
		}
		// The title is cut to fit left of the close button.
		Paint.midText(ctx, font, Paint.fit(font, title, w - 10 - IconButton.size() - 4), x + 10, y, TITLE_H, Ui.C_TEXT, true);
		close.render(ctx, mouseX, mouseY);

		// Outside the body, rows get -1 coordinates so clipped widgets do not react to the hover.
		boolean inBody = Paint.hit(mouseX, mouseY, x, bodyY, w, bodyH);
		int bodyMouseX = inBody ? mouseX : -1;
		int bodyMouseY = inBody ? mouseY : -1;
		// Text and rows are clipped to the body viewport.
		ctx.enableScissor(x, bodyY, x + w, bodyY + bodyH);
		int ty = bodyY - scroll;
		for (String line : lines) {
			Paint.text(ctx, font, line, x + 10, ty + 1, Ui.C_TEXT_2, false);
			ty += 10;
		}
		for (int i = 0; i < rows.size(); i++) {
			if (shown(i)) rows.get(i).widget.render(ctx, bodyMouseX, bodyMouseY);
		}
		ctx.disableScissor();
		if (contentH > bodyH) {
			int sx = x + w - Ui.SCROLL_W - 2;
			// The thumb is proportional: bodyH 100 and contentH 400 give 25 unless the minimum is
			// larger, offset by (bodyH-thumb)*scroll/max.
			int thumb = Math.max(Ui.SCROLL_THUMB_MIN, bodyH * bodyH / Math.max(1, contentH));
			int max = Math.max(1, contentH - bodyH);
			if (Style.vanilla()) {
				Vanilla.scrollerTrack(ctx, sx, bodyY, Ui.SCROLL_W, bodyH);
				Vanilla.scrollerThumb(ctx, sx, bodyY + (bodyH - thumb) * scroll / max, Ui.SCROLL_W, thumb);
			} else {
				Paint.round(ctx, sx, bodyY, Ui.SCROLL_W, bodyH, 2, Ui.C_TRACK);
				Paint.round(ctx, sx, bodyY + (bodyH - thumb) * scroll / max, Ui.SCROLL_W, thumb, 2, Ui.C_THUMB);
			}
		}

		int footerY = y + h - Ui.FOOTER_H;
		if (!Style.vanilla()) {
			Paint.rect(ctx, x + 1, footerY, w - 2, 23, Ui.C_CHROME);
			Paint.rect(ctx, x, footerY, w, 1, Ui.C_DIVIDER);
		}
		for (Button button : buttons) button.render(ctx, mouseX, mouseY);
	}

	private boolean shown(int i) {
		// Guards rows added after the last layout, whose heights are not known yet.
		return i < heights.length && heights[i] > 0;
	}

	private @Nullable TextInput focusedInput() {
		for (Row row : rows) {
			TextInput input = row.widget.textInput();
			if (input != null && input.focused()) return input;
		}
		return null;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
		// The close X and the buttons see clicks before the body check.
		if (close.mouseClicked(click, doubleClick)) return true;
		for (Button button : buttons) {
			if (button.mouseClicked(click, doubleClick)) return true;
		}
		// Only the vertical band is tested.
		boolean inBody = click.y() >= bodyY && click.y() < bodyY + bodyH;
		for (Row row : rows) {
			TextInput input = row.widget.textInput();
			// A click outside the body or outside an input unfocuses that input.
			if (input != null && (!inBody || !input.contains(click.x(), click.y()))) input.setFocused(false);
		}
		// Clicks outside the body are still consumed.
		if (!inBody) return true;
		for (int i = 0; i < rows.size(); i++) {
			if (shown(i) && rows.get(i).widget.mouseClicked(click, doubleClick)) return true;
		}
		return true;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
		// Drags go to rows whether shown or not, and the first row to claim it stops the loop.
		for (Row row : rows) {
			if (row.widget.mouseDragged(click, dx, dy)) return true;
		}
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent click) {
		// Releases go to every button, the X and every row, so presses started anywhere are
		// finished.
		for (Button button : buttons) button.mouseReleased(click);
		close.mouseReleased(click);
		for (Row row : rows) row.widget.mouseReleased(click);
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
		// Rows get the scroll first; otherwise the body moves 20 pixels per notch.
		for (int i = 0; i < rows.size(); i++) {
			if (shown(i) && rows.get(i).widget.mouseScrolled(mouseX, mouseY, amount)) return true;
		}
		// signum makes any wheel amount a single 20-pixel step.
		if (contentH > bodyH && amount != 0) scroll = Ui.clamp(scroll - (int) Math.signum(amount) * 20, 0, contentH - bodyH);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent key) {
		int code = key.key();
		TextInput input = focusedInput();
		// With an input focused, Escape only unfocuses it, and a second Escape cancels.
		if (code == KeyCodes.KEY_ESCAPE) {
			if (input != null) {
				input.setFocused(false);
			} else {
				cancel();
			}
			return true;
		}
		// 258 = Tab
		if (code == 258) {
			// Tab and Shift+Tab cycle the text inputs.
			cycleInputs(input, key.hasShiftDown() ? -1 : 1);
			return true;
		}
		// The focused input sees keys before Enter handling, so an Enter it consumes does not
		// trigger the default button.
		if (input != null && input.keyPressed(key)) return true;
		// 257 = Enter, 335 = keypad Enter
		if (code == 257 || code == 335) {
			if (defaultButton != null && defaultButton.enabled()) {
				if (defaultButton.action != null) {
					Vanilla.click();
					defaultButton.action.run();
				}
				return true;
			}
		}
		return true;
	}

	private void cycleInputs(@Nullable TextInput current, int step) {
		List<TextInput> inputs = new ArrayList<>();
		for (Row row : rows) {
			TextInput input = row.widget.textInput();
			if (input != null && input.visible() && input.enabled()) inputs.add(input);
		}
		if (inputs.isEmpty()) return;
		// With no current input, forward lands on index 0 and backward on floorMod(-1, n) = n-1,
		// the last one; an unlisted current gives -1 and moves forward to the first.
		int at = current == null ? (step > 0 ? -1 : 0) : inputs.indexOf(current);
		TextInput next = inputs.get(Math.floorMod(at + step, inputs.size()));
		// The next input is focused before the current one is unfocused.
		if (next != current) {
			next.setFocused(true);
			if (current != null) current.setFocused(false);
		}
		// Text is selected even when focus stays on the same input.
		next.selectAll();
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		TextInput input = focusedInput();
		// Characters go only to the focused input and are always consumed.
		if (input != null) input.charTyped(event);
		return true;
	}

	@Override
	public void onClose() {
		// Focus is dropped so no input stays focused after closing.
		TextInput input = focusedInput();
		if (input != null) input.setFocused(false);
	}
}

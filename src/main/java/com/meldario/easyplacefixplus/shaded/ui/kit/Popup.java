package com.meldario.easyplacefixplus.shaded.ui.kit;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** An overlay stacked above the screen. */
@Environment(EnvType.CLIENT)
public interface Popup {
	void render(GuiContext ctx, int mouseX, int mouseY);

	/** Whether a click at this position lands on the popup. */
	boolean contains(double mouseX, double mouseY);

	/** Whether this popup isolates interaction to itself. */
	default boolean modal() {
		return false;
	}

	/** Called for clicks on the popup; returns true when it consumed the click. */
	default boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
		return true;
	}

	default boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
		return false;
	}

	default boolean mouseReleased(MouseButtonEvent click) {
		return false;
	}

	/** Scroll over the popup; non-scrolling popups swallow it. */
	default boolean mouseScrolled(double mouseX, double mouseY, double amount) {
		return true;
	}

	/** Key presses; return true when consumed. */
	default boolean keyPressed(KeyEvent key) {
		return false;
	}

	default boolean charTyped(CharacterEvent event) {
		return false;
	}

	/** Called when the popup is closed. */
	default void onClose() {
	}
}

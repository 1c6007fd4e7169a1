package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.meldario.easyplacefixplus.shaded.ui.Paint;
import com.meldario.easyplacefixplus.shaded.ui.Ui;

import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.KeyCodes;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The screen's overlay/popup layer stack: overlays render after the base UI, the
 * top-most popup owns input, and an overlay may be {@linkplain Popup#modal() modal} —
 * swallowing everything.
 */
@Environment(EnvType.CLIENT)
public final class Layers {

    private final List<Popup> stack = new ArrayList<>();
    private int screenW, screenH;

    /** Sets the screen size popups are placed within. */
    public void setScreen(int width, int height) {
        this.screenW = width;
        this.screenH = height;
    }

    public int screenW() { return screenW; }
    public int screenH() { return screenH; }

    /** Pushes (or moves) a popup to the top of the stack. */
    public void push(Popup popup) {
        // Removing first keeps a popup at most once in the stack, so pushing an open one only
        // raises it.
        stack.remove(popup);
        stack.add(popup);
    }

    /** Removes a popup and runs its close hook. */
    public void close(Popup popup) {
        // onClose runs only when the popup was actually present, so a double close calls the hook
        // once.
        if (stack.remove(popup)) popup.onClose();
    }

    /** Closes everything, top first. */
    public void closeAll() {
        while (!stack.isEmpty()) stack.removeLast().onClose();
    }

    public boolean isOpen(Popup popup) { return stack.contains(popup); }
    public boolean any() { return !stack.isEmpty(); }

    @Nullable
    public Popup top() { return stack.isEmpty() ? null : stack.getLast(); }

    /** True when a modal overlay swallows panel interaction/hover. */
    public boolean blocking() {
        for (Popup popup : stack) if (popup.modal()) return true;
        return false;
    }

    /** True when any overlay or modal backdrop covers this point — panels must neither
     *  hover nor click underneath. */
    public boolean covers(double mx, double my) {
        if (blocking()) return true;
        for (Popup popup : stack) if (popup.contains(mx, my)) return true;
        return false;
    }

    /**
     * Renders the stack bottom→top, raising GUI Z-layers per popup so every popup — and
     * the modal dim — draws above the panels and the popups beneath it. Non-top popups
     * receive the mouse parked off-screen, so only the top one tracks the cursor.
     */
    public void render(GuiContext ctx, int mx, int my) {
        Popup top = top();
        // The loop walks a copy, because a render call may close or push popups.
        for (Popup popup : List.copyOf(stack)) {
            // Only the lowest modal draws the dim, so stacked modals don't darken the screen
            // twice.
            if (popup.modal() && popup == firstModal()) {
                ctx.elementUp();
                Paint.rect(ctx, 0, 0, screenW, screenH, Ui.C_DIM);
            }
            ctx.elementUp();
            // Popups below the top get -1,-1, which lies outside every popup on screen, so they
            // show no hover.
            popup.render(ctx, popup == top ? mx : -1, popup == top ? my : -1);
        }
    }

    @Nullable
    private Popup firstModal() {
        for (Popup popup : stack) if (popup.modal()) return popup;
        return null;
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean dbl) {
        Popup top = top();
        if (top == null) return false;
        if (top.contains(click.x(), click.y())) {
            top.mouseClicked(click, dbl);
        } else if (!top.modal()) {
            // The outside click is still consumed, so dismissing a popup never also clicks the
            // panel beneath.
            close(top);   // click-outside dismisses; a modal blocks instead
        }
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        Popup top = top();
        return top != null && (top.mouseDragged(click, dx, dy) || top.modal());
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        Popup top = top();
        return top != null && (top.mouseReleased(click) || top.modal());
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        Popup top = top();
        if (top == null) return false;
        if (top.contains(mx, my)) return top.mouseScrolled(mx, my, amount);
        // Scrolling outside a non-modal popup closes it but returns false, so the scroll still
        // reaches the panel below.
        if (!top.modal()) { close(top); return false; }
        return true;   // modal swallows wheel events anywhere
    }

    public boolean keyPressed(KeyEvent key) {
        Popup top = top();
        if (top == null) return false;
        // The popup sees the key first, so it may handle Escape itself before the stack closes it.
        if (top.keyPressed(key)) return true;
        // Escape closes the top popup
        if (key.key() == KeyCodes.KEY_ESCAPE) { close(top); return true; }
        return top.modal();   // a modal swallows the remaining keys
    }

    public boolean charTyped(CharacterEvent event) {
        Popup top = top();
        return top != null && (top.charTyped(event) || top.modal());
    }
}

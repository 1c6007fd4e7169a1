package com.meldario.easyplacefixplus.shaded.ui.kit;

import com.mojang.blaze3d.platform.TextInputManager;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.IMEPreeditOverlay;
import net.minecraft.client.input.PreeditEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks which component owns the text-input stream.
 *
 * <p>At most one component owns it at a time; an owner implementing
 * {@link Target} receives composition ({@code preedit}) updates. Components:</p>
 * <ol>
 *   <li>{@link #take(Object)} on activation; {@link #release(Object)} when done.</li>
 *   <li>While owning, call {@link #caret(Object, int, int, int)} with the
 *       caret's current screen position to place the candidate window.</li>
 *   <li>{@link #hold(Object, boolean)} takes or releases ownership without
 *       moving the caret.</li>
 *   <li>On composition, the owner shows an overlay via
 *       {@link #showPreedit(GuiContext, IMEPreeditOverlay, int, int)}.</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public final class TextFocus {
    private TextFocus() {}

    private static TextInputManager manager() {
        return Minecraft.getInstance().textInputManager();
    }

    private static @Nullable Object owner;

    /** Activate text input for {@code who}. */
    public static void take(Object who) {
        // Taking always replaces the current owner. The previous owner is not stopped here.
        owner = who;
        manager().startTextInput(who);
    }

    /** Clear ownership if {@code who} still owns it, and stop its text input. */
    public static void release(Object who) {
        // Ownership is cleared only when who still holds it, so a stale release cannot drop
        // another component's ownership. Text input is still stopped for who either way.
        if (owner == who) owner = null;
        manager().stopTextInput(who);
    }

    /** Take when {@code want}, else release; does not move the caret. */
    public static void hold(Object who, boolean want) {
        if (want) take(who);
        else release(who);
    }

    public static boolean owns(Object who) { return owner == who; }

    /** Position the candidate window at {@code (x, topY)}..{@code bottomY} — owner only. */
    public static void caret(Object who, int x, int topY, int bottomY) {
        // Non-owners are ignored, so a component that lost focus cannot move the candidate window.
        if (owner != who) return;
        // The area is at least 1px wide and 1px tall, even when bottomY is not below topY.
        manager().setTextInputArea(x, topY, x + 1, Math.max(topY + 1, bottomY));
    }

    /**
     * Forward a composition update to the owning component; returns whether
     * anyone consumed it.
     */
    public static boolean preedit(@Nullable PreeditEvent event) {
        // Only an owner implementing Target is forwarded the event. Any other owner, or no owner,
        // reports it as unconsumed.
        if (owner instanceof Target target) {
            target.preedit(event);
            return true;
        }
        return false;
    }

    /** Build the composition overlay, or {@code null} when there is no event. */
    public static @Nullable IMEPreeditOverlay overlay(@Nullable PreeditEvent event, int lineHeight) {
        return event == null ? null : new IMEPreeditOverlay(event, Kit.font(), lineHeight);
    }

    /** Draw a composition overlay at ({@code x},{@code y}). */
    public static void showPreedit(GuiContext ctx, IMEPreeditOverlay overlay, int x, int y) {
        overlay.updateInputPosition(x, y);
        net.minecraft.client.gui.GuiGraphicsExtractor frame = ctx.getGuiGraphics();
        // When a frame exists the overlay is handed off to it. Otherwise it is drawn right away,
        // with no mouse position and zero partial tick.
        if (frame != null) frame.setPreeditOverlay(overlay);
        else overlay.extractRenderState(ctx, -1, -1, 0f); // fallback: draw inline
    }

    /** Something that can receive composition updates. */
    public interface Target {
        void preedit(@Nullable PreeditEvent event);
    }
}

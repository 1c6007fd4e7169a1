package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.gui.GuiBase;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * Tiny client-side screen stack so Back returns to the screen it came from.
 *
 *  - open() with parent == null = top-level entry: the stack resets, so Back from
 *    the first screen closes the GUI.
 *  - open() otherwise records the parent so Back returns exactly where you came from.
 *  - The stack is capped at depth 3: once full, the top entry is replaced instead of
 *    growing the stack.
 */
@Environment(EnvType.CLIENT)
public final class Nav {
    /**
     * A single static stack shared by every caller on the client.
     */
    private static final List<Screen> STACK = new ArrayList<>();

    private Nav() {}

    /** Open {@code target}; {@code parent} is the screen to return to, or null for a
     *  top-level entry that clears the stack. */
    public static void open(Screen target, @Nullable Screen parent) {
        // With no parent, the stack is cleared, so a later Back with nothing recorded closes the
        // GUI.
        if (parent == null) {
            STACK.clear();
        } else {
            // Revisiting a stacked screen truncates back to it instead of re-adding it,
            // or every further Back would replay the stale entry chain.
            int idx = indexOfSameScreen(target);
            if (idx >= 0) {
                while (STACK.size() > idx) STACK.removeLast();
            } else if (STACK.size() >= 3) {
                // At depth 3, the top is overwritten, so the stack never goes past three entries
                // and older parents stay in place.
                STACK.set(STACK.size() - 1, parent); // replace the deep edge, never grow
            } else if (STACK.isEmpty() || STACK.getLast() != parent) {
                STACK.add(parent);
            }
        }
        // The stack is fully updated before the screen opens.
        GuiBase.openGui(target);
    }

    /** The screen Back would return to, or null with an empty stack. */
    @Nullable
    public static Screen peek() {
        return STACK.isEmpty() ? null : STACK.getLast();
    }

    /** Pop one level: return to the recorded parent, or close the GUI when the stack is empty. */
    public static void back() {
        // Passing null to openGui closes the GUI.
        if (STACK.isEmpty()) GuiBase.openGui(null);
        else GuiBase.openGui(STACK.removeLast());
    }

    /** Drop the whole chain. */
    public static void clear() {
        STACK.clear();
    }

    // Type + identity, not identity alone: a screen that rebuilds itself re-enters with a
    // new instance, but that is still the same screen being revisited.
    private static int indexOfSameScreen(Screen target) {
        for (int i = 0; i < STACK.size(); i++) {
            // Returns the first match, so the shallowest matching entry decides how far open
            // truncates.
            if (STACK.get(i) == target || STACK.get(i).getClass() == target.getClass()) return i;
        }
        return -1;
    }
}

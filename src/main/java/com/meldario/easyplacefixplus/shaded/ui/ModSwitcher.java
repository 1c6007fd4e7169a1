package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.MaLiLibConfigs;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.widgets.WidgetDropDownList;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A dropdown to switch between the config screens of the mods registered with MaLiLib's
 * config screen registry.
 */
@Environment(EnvType.CLIENT)
public final class ModSwitcher {
    /** Bounds of the selector dropdown. */
    public static final int WIDTH = 130;
    public static final int HEIGHT = 18;
    public static final int TOP = 6;
    public static final int RIGHT_MARGIN = 25;
    public static final int MAX_LIST_HEIGHT = 200;
    public static final int MAX_VISIBLE = 10;

    /** Registers a mod's config screen factory with MaLiLib; failures are ignored. */
    public static void register(String modId, String modName, Supplier<GuiBase> factory) {
        try {
            Registry.CONFIG_SCREEN.registerConfigScreenFactory(new ModInfo(modId, modName, factory));
        } catch (RuntimeException | LinkageError ignored) {
            // registry unavailable
        }
    }

    private final String modId;
    private @Nullable WidgetDropDownList<ModInfo> widget;
    private boolean available;

    public ModSwitcher(String modId) {
        this.modId = modId;
    }

    /** Sizes the dropdown for the screen and panel geometry: {@code panelRight} keeps it clear of the panel. */
    public void layout(int screenWidth, int panelRight) {
        // Cleared first, so every early return leaves the switcher hidden instead of showing a
        // stale widget.
        available = false;
        widget = null;
        if (!enabled()) return;
        List<ModInfo> mods;
        try {
            mods = Registry.CONFIG_SCREEN.getAllModsWithConfigScreens();
        } catch (RuntimeException | LinkageError ignored) {
            return;   // registry unavailable
        }
        if (mods == null || mods.size() < 2) return;   // a switcher for one mod switches nothing

        // Right-aligned at the margin, but kept clear of the panel.
        int x = Math.max(panelRight + 4, screenWidth - WIDTH - RIGHT_MARGIN);
        // Keeps at least 4 pixels between the dropdown and the right edge of the screen.
        if (x + WIDTH > screenWidth - 4) return;   // no room: switching is then simply unavailable
        widget = new Switcher(x, TOP, mods, selected(mods));
        available = true;
    }

    /** Drawn and clickable on the current screen. */
    public boolean isVisible() {
        return available && widget != null;
    }

    /** Draws the dropdown when visible. */
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        // isVisible has already checked widget for null.
        if (isVisible()) widget.render(ctx, mouseX, mouseY, false);
    }

    /** Routes a click over the dropdown to it, with a click sound when it was handled. */
    public boolean click(MouseButtonEvent click, boolean doubleClick) {
        // The hover check comes first, so clicks elsewhere never reach the dropdown and make no
        // sound.
        boolean handled = isVisible()
                && widget.isMouseOver((int) click.x(), (int) click.y())
                && widget.onMouseClicked(click, doubleClick);
        if (handled) Vanilla.click();
        return handled;
    }

    /** Routes wheel input to the dropdown. */
    public boolean scroll(double mouseX, double mouseY, double horizontal, double vertical) {
        return isVisible() && widget.onMouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /** Routes a key to the dropdown. */
    public boolean key(KeyEvent input) {
        return isVisible() && widget.onKeyTyped(input);
    }

    private @Nullable ModInfo selected(List<ModInfo> mods) {
        for (ModInfo mod : mods) {
            if (modId.equals(mod.modId())) return mod;
        }
        return null;
    }

    /** MaLiLib's own opt-out, read defensively: absent or unreadable keeps the switcher on. */
    private static boolean enabled() {
        try {
            return MaLiLibConfigs.Generic.ENABLE_CONFIG_SWITCHER.getBooleanValue();
        } catch (RuntimeException | LinkageError ignored) {
            return true;
        }
    }

    /** Opens the selected mod's config screen on selection, clearing the saved navigation first. */
    private static final class Switcher extends WidgetDropDownList<ModInfo> {
        private Switcher(int x, int y, List<ModInfo> mods, @Nullable ModInfo current) {
            super(x, y, WIDTH, HEIGHT, MAX_LIST_HEIGHT, MAX_VISIBLE, mods);
            // When this mod is not in the list, nothing is preselected.
            if (current != null) setSelectedEntry(current);
        }

        /**
         * Every selection, including the preselection in the constructor, runs this; if that ended
         * up in the int overload, creating the switcher would reopen a screen.
         */
        @Override
        protected void setSelectedEntry(int index) {
            super.setSelectedEntry(index);
            ModInfo entry = getSelectedEntry();

            if (entry != null && entry.configScreenSupplier() != null) {
                Screen screen = entry.configScreenSupplier().get();

                if (screen != null) {
                    // Saved navigation is cleared only once a screen exists to open, so a null
                    // supplier result leaves it unchanged.
                    Nav.clear();
                    GuiBase.openGui(screen);
                }
            }
        }

        @Override
        protected String getDisplayString(ModInfo entry) {
            return entry.modName();
        }
    }
}

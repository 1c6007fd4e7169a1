// Stand-in for the host (Minecraft): the client's GUI: the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    /** The starting window size, in scaled GUI pixels (854x480 at GUI scale 2). */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public final Hud hud = new Hud();
    @Nullable private Screen screen;
    private int width = WIDTH;
    private int height = HEIGHT;

    /** Opens a screen (null closes it): the old one is removed, the new one initialised. */
    public void setScreen(@Nullable final Screen screen) {
        final Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) {
            old.removed();
        }
        if (screen != null) {
            screen.init(width, height);
        }
    }

    /** The window changed size (in scaled GUI pixels): the open screen lays itself out again. */
    public void resize(final int width, final int height) {
        this.width = width;
        this.height = height;
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    @Nullable
    public Screen getScreen() {
        return screen;
    }

    /** Draws the open screen, if any, with the mouse at the given GUI position. */
    public void render(final int mouseX, final int mouseY) {
        if (screen != null) {
            screen.render(new GuiGraphics(), mouseX, mouseY, 0.0F);
        }
    }
}

// Stand-in for the host (Minecraft): a GUI screen with its size, font and input handlers.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public class Screen {
    public int width;
    public int height;
    protected Font font;

    /** Called when the screen opens or the window changes size. */
    public final void init(final int width, final int height) {
        this.font = Minecraft.getInstance().font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void resize(final int width, final int height) {
        init(width, height);
    }

    /** Called when another screen replaces this one or the screen closes. */
    public void removed() {
    }

    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
    }

    public boolean keyPressed(final KeyEvent event) {
        // Always false in this stub, unlike Minecraft's screen, which closes on Escape and moves
        // focus on Tab.
        return false;
    }

    public boolean charTyped(final CharacterEvent event) {
        return false;
    }

    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        return false;
    }

    public boolean mouseReleased(final MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        return false;
    }
}

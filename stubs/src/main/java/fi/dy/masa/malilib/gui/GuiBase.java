// Stand-in for the host (malilib): base screen that draws in layers and hands input to its on* methods.
package fi.dy.masa.malilib.gui;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.button.ButtonBase;
import fi.dy.masa.malilib.gui.button.IButtonActionListener;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.KeyCodes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public abstract class GuiBase extends Screen {

    protected String title = "";
    private final List<ButtonBase> buttons = new ArrayList<>();
    @Nullable
    private Screen parent;

    /** Opens the screen; null closes the open one. */
    public static void openGui(@Nullable final Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    public static boolean isShiftDown() {
        return InputEventHandler.isKeyDown(KeyCodes.KEY_LEFT_SHIFT) || InputEventHandler.isKeyDown(KeyCodes.KEY_RIGHT_SHIFT);
    }

    public static boolean isCtrlDown() {
        return InputEventHandler.isKeyDown(KeyCodes.KEY_LEFT_CONTROL) || InputEventHandler.isKeyDown(KeyCodes.KEY_RIGHT_CONTROL);
    }

    public GuiBase setParent(@Nullable final Screen parent) {
        this.parent = parent;
        return this;
    }

    @Nullable
    public Screen getParent() {
        return this.parent;
    }

    public <T extends ButtonBase> T addButton(final T button, @Nullable final IButtonActionListener listener) {
        button.setActionListener(listener);
        this.buttons.add(button);
        return button;
    }

    @Override
    protected void init() {
        this.initGui();
    }

    /** Builds the screen's widgets; runs on open and on every resize. */
    public void initGui() {
        this.buttons.clear();
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTicks) {
        final GuiContext ctx = new GuiContext();
        this.drawScreenBackground(ctx, mouseX, mouseY);
        this.drawTitle(ctx, mouseX, mouseY, partialTicks);
        this.drawContents(ctx, mouseX, mouseY, partialTicks);

        for (final ButtonBase button : this.buttons) {
            button.render(ctx, mouseX, mouseY, false);
        }

        this.drawButtonHoverTexts(ctx, mouseX, mouseY, partialTicks);
    }

    protected void drawScreenBackground(final GuiContext ctx, final int mouseX, final int mouseY) {
        ctx.fill(0, 0, this.width, this.height, 0xB0000000);
    }

    protected void drawTitle(final GuiContext ctx, final int mouseX, final int mouseY, final float partialTicks) {
        ctx.drawString(this.font, this.title, 20, 6, 0xFFFFFFFF, true);
    }

    protected void drawContents(final GuiContext ctx, final int mouseX, final int mouseY, final float partialTicks) {
    }

    /** Draws the hover text of the button under the mouse. */
    protected void drawButtonHoverTexts(final GuiContext ctx, final int mouseX, final int mouseY, final float partialTicks) {
        // This stub writes the lines as bare shadowed text and stops at the first button under the
        // mouse, even one without hover lines; malilib draws hover text in a tooltip box.
        for (final ButtonBase button : this.buttons) {
            if (button.isMouseOver(mouseX, mouseY)) {
                int y = mouseY + 4;

                for (final String line : button.getHoverStrings()) {
                    ctx.drawString(this.font, line, mouseX + 8, y, 0xFFFFFFFF, true);
                    y += this.font.lineHeight + 1;
                }

                return;
            }
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        return this.onMouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        return this.onMouseReleased(event);
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        return this.onMouseDragged(event, dx, dy);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        return this.onKeyTyped(event);
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        return this.onCharTyped(event);
    }

    /** Clicks the button under the mouse. */
    public boolean onMouseClicked(final MouseButtonEvent click, final boolean doubleClick) {
        for (final ButtonBase button : List.copyOf(this.buttons)) {
            if (button.onMouseClicked((int) click.x(), (int) click.y(), click.input())) {
                return true;
            }
        }

        return false;
    }

    public boolean onMouseReleased(final MouseButtonEvent click) {
        return false;
    }

    public boolean onMouseDragged(final MouseButtonEvent click, final double dx, final double dy) {
        return false;
    }

    /**
     * Nothing in this stub calls this, as it does not override Screen.mouseScrolled; malilib's
     * GuiBase forwards scroll events here.
     */
    public boolean onMouseScrolled(final double mouseX, final double mouseY, final double horizontal, final double vertical) {
        return false;
    }

    /** Escape returns to the parent screen (or closes). */
    public boolean onKeyTyped(final KeyEvent input) {
        if (input.key() == KeyCodes.KEY_ESCAPE) {
            openGui(this.parent);
            return true;
        }

        return false;
    }

    public boolean onCharTyped(final CharacterEvent event) {
        return false;
    }
}

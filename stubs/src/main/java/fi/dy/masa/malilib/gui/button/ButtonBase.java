// Stand-in for the host (malilib): a clickable button with a label, hover text and a listener.
package fi.dy.masa.malilib.gui.button;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

public abstract class ButtonBase {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected String displayString;
    protected final List<String> hoverStrings;
    @Nullable
    private IButtonActionListener actionListener;

    /** A width of -1 fits the label. */
    protected ButtonBase(final int x, final int y, final int width, final int height, final String text, final String... hoverStrings) {
        this.x = x;
        this.y = y;
        this.width = width < 0 ? Minecraft.getInstance().font.width(text) + 10 : width;
        this.height = height;
        this.displayString = text;
        this.hoverStrings = List.of(hoverStrings);
    }

    public int getWidth() {
        return this.width;
    }

    public void setActionListener(@Nullable final IButtonActionListener listener) {
        this.actionListener = listener;
    }

    public boolean isMouseOver(final int mouseX, final int mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
    }

    public List<String> getHoverStrings() {
        return this.hoverStrings;
    }

    /** Runs the listener when the click is on the button. */
    public boolean onMouseClicked(final int mouseX, final int mouseY, final int mouseButton) {
        // No enabled or visible check and no click sound here, whereas malilib's button ignores
        // clicks while it is disabled or hidden and plays the button click sound when one lands.
        if (!this.isMouseOver(mouseX, mouseY)) {
            return false;
        }

        if (this.actionListener != null) {
            this.actionListener.actionPerformedWithButton(this, mouseButton);
        }

        return true;
    }

    public abstract void render(GuiContext ctx, int mouseX, int mouseY, boolean selected);
}

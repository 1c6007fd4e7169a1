// Stand-in for the host (malilib): the plain text button.
package fi.dy.masa.malilib.gui.button;

import fi.dy.masa.malilib.render.GuiContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

public class ButtonGeneric extends ButtonBase {
    public ButtonGeneric(final int x, final int y, final int width, final int height, final String text, final String... hoverStrings) {
        super(x, y, width, height, text, hoverStrings);
    }

    @Override
    public void render(final GuiContext ctx, final int mouseX, final int mouseY, final boolean selected) {
        final boolean hovered = this.isMouseOver(mouseX, mouseY);
        final Font font = Minecraft.getInstance().font;
        // Flat fills stand in for the button textures malilib draws, so only the background shade
        // (hovered or selected) and the hovered label colour change.
        ctx.fill(this.x, this.y, this.x + this.width, this.y + this.height, hovered || selected ? 0xFF707070 : 0xFF404040);
        ctx.drawCenteredString(font, this.displayString, this.x + this.width / 2, this.y + (this.height - 8) / 2,
                hovered ? 0xFFFFFFA0 : 0xFFE0E0E0);
    }
}

// Stand-in for the host (malilib): the drawing context malilib screens draw with; the stand-in renderer draws nothing.
package fi.dy.masa.malilib.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class GuiContext {
    /** Open scissor rectangles, innermost last. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private boolean blurred;

    public void fill(final int x1, final int y1, final int x2, final int y2, final int color) {
    }

    public void drawString(final Font font, final String text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void drawString(final Font font, final Component text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void drawString(final Font font, final FormattedCharSequence text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void drawCenteredString(final Font font, final String text, final int centerX, final int y, final int color) {
        this.drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(final Font font, final Component text, final int centerX, final int y, final int color) {
        this.drawString(font, text, centerX - font.width(text.getString()) / 2, y, color, true);
    }

    public void blit(final RenderPipeline pipeline, final Identifier texture, final int x, final int y, final float u, final float v,
            final int width, final int height, final int textureWidth, final int textureHeight) {
    }

    public void blitSprite(final RenderPipeline pipeline, final Identifier sprite, final int x, final int y, final int width, final int height) {
        this.blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(final RenderPipeline pipeline, final Identifier sprite, final int x, final int y, final int width, final int height,
            final int color) {
    }

    public void enableScissor(final int x1, final int y1, final int x2, final int y2) {
        // This only records the rectangle and clips nothing, whereas the game's scissor stack
        // limits later drawing to the new rectangle intersected with the enclosing one.
        this.scissors.addLast(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        if (this.scissors.pollLast() == null) {
            throw new IllegalStateException("No scissor to disable");
        }
    }

    /** Blurs what was drawn so far; allowed once per frame. */
    public void blurBeforeThisStratum() {
        if (this.blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }

        this.blurred = true;
    }
}

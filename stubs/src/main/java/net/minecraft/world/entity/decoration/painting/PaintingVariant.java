// Stand-in for the host (Minecraft): a painting motive and its size in blocks; each motive is its own
// object, so motives of the same size stay apart.
package net.minecraft.world.entity.decoration.painting;

public final class PaintingVariant {
    private final int width;
    private final int height;

    public PaintingVariant(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }
}

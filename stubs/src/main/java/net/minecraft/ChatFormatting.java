// Stand-in for the host (Minecraft): chat formatting codes with their colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only GRAY exists here.
     */
    GRAY(0xAAAAAA);

    private final int color;

    ChatFormatting(final int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }
}

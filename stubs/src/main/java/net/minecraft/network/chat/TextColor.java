// Stand-in for the host (Minecraft): an RGB text colour.
package net.minecraft.network.chat;

/**
 * Lacks the named colours, legacy formats and colour parsing of Minecraft's class.
 */
public final class TextColor {
    private final int value;

    private TextColor(final int value) {
        this.value = value;
    }

    public static TextColor fromRgb(final int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof TextColor color && color.value == this.value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }
}

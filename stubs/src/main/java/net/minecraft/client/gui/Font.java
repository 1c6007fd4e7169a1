// Stand-in for the host (Minecraft): the GUI font, with a fixed width per character.
package net.minecraft.client.gui;

public class Font {
    /** Pixels per character, spaces included. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(final String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}

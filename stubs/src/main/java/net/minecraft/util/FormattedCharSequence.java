// Stand-in for the host (Minecraft): a piece of text laid out for drawing.
package net.minecraft.util;

public interface FormattedCharSequence {
}

// Stand-in for the host (Minecraft): the style of a text component (its colour).
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final TextColor color;

    private Style(@Nullable final TextColor color) {
        this.color = color;
    }

    public Style withColor(@Nullable final TextColor color) {
        return new Style(color);
    }
}

// Stand-in for the host (Minecraft): the in-game HUD: the chat and the action-bar message; both print
// what they show.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Hud {
    private final List<Component> chat = new ArrayList<>();
    @Nullable private Component overlayMessage;

    /** Shows a message above the hotbar, replacing the previous one. */
    public void setOverlayMessage(final Component message, final boolean animateColor) {
        overlayMessage = message;
        System.out.println("[action bar] " + message.getString());
    }

    @Nullable
    public Component getOverlayMessage() {
        return overlayMessage;
    }

    public void addChatMessage(final Component message) {
        chat.add(message);
        System.out.println("[chat] " + message.getString());
    }

    /** The chat lines, oldest first. */
    public List<Component> getChatMessages() {
        return chat;
    }
}

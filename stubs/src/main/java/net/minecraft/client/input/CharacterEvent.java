// Stand-in for the host (Minecraft): a typed character sent to a screen.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}

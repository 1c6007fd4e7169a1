// Stand-in for the host (Minecraft): a mouse button event at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int input) {
}

// Stand-in for the host (Minecraft): the GUI drawing context handed to a screen's render; draws nothing.
package net.minecraft.client.gui;

public class GuiGraphics {
}

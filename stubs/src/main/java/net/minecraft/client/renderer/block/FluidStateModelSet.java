// Stand-in for the host (Minecraft): the fluid models a fluid renderer draws with; the stand-in draws nothing.
package net.minecraft.client.renderer.block;

public class FluidStateModelSet {
}

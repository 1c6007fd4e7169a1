// Stand-in for the host (Minecraft): visibility graph of a chunk section, filled while meshing.
package net.minecraft.client.renderer.chunk;

public class VisGraph {
}

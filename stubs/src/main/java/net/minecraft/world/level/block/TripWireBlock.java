// Stand-in for the host (Minecraft): tripwire string.
package net.minecraft.world.level.block;

public class TripWireBlock extends Block {
}

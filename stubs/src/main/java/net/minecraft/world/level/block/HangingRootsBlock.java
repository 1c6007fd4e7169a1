// Stand-in for the host (Minecraft): hanging roots, held by the block above.
package net.minecraft.world.level.block;

public class HangingRootsBlock extends Block {
}

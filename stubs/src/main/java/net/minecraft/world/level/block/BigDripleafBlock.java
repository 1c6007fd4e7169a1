// Stand-in for the host (Minecraft): the leaf on top of a big dripleaf.
package net.minecraft.world.level.block;

/**
 * No properties here; Minecraft's leaf has facing, tilt and waterlogged.
 */
public class BigDripleafBlock extends Block {
}

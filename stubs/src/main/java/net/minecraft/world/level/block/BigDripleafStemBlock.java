// Stand-in for the host (Minecraft): the stem under a big dripleaf.
package net.minecraft.world.level.block;

/**
 * No properties here; Minecraft's stem has facing and waterlogged.
 */
public class BigDripleafStemBlock extends Block {
}

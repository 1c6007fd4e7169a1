// Stand-in for the host (Minecraft): a repeater or comparator, lying on a full top face.
package net.minecraft.world.level.block;

/**
 * Concrete and without properties here; Minecraft's is abstract, with facing and powered.
 */
public class DiodeBlock extends Block {
}

// Stand-in for the host (Minecraft): the dragon egg (it teleports when used).
package net.minecraft.world.level.block;

public class DragonEggBlock extends Block {
}

// Stand-in for the host (Minecraft): a sweet berry bush (use picks ripe berries).
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends Block {
}

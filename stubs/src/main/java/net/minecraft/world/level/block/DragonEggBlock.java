// Stand-in for the host (Minecraft): the dragon egg (it teleports when used).
package net.minecraft.world.level.block;

public class DragonEggBlock extends Block {
    public DragonEggBlock() {
        super();
        shape(box(1, 0, 1, 15, 16, 15));
    }
}

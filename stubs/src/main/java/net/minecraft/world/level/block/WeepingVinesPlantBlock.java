// Stand-in for the host (Minecraft): the grown part of weeping vines.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public class WeepingVinesPlantBlock extends GrowingPlantBodyBlock {
    public WeepingVinesPlantBlock(final WeepingVinesBlock head) {
        super(Direction.DOWN, head);
    }
}

// Stand-in for the host (Minecraft): the grown part of cave vines.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public class CaveVinesPlantBlock extends GrowingPlantBodyBlock implements CaveVines {
    public CaveVinesPlantBlock(final CaveVinesBlock head) {
        super(Direction.DOWN, head, BERRIES);
    }
}

// Stand-in for the host (Minecraft): the tip of cave vines, hanging down.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public class CaveVinesBlock extends GrowingPlantHeadBlock implements CaveVines {
    public CaveVinesBlock() {
        super(Direction.DOWN, BERRIES);
    }
}

// Stand-in for the host (Minecraft): the tip of weeping vines, hanging down.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public class WeepingVinesBlock extends GrowingPlantHeadBlock {
    public WeepingVinesBlock() {
        super(Direction.DOWN);
    }
}

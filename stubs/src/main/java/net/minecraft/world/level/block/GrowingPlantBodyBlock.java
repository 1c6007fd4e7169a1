// Stand-in for the host (Minecraft): the grown part of a plant column behind its head.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class GrowingPlantBodyBlock extends GrowingPlantBlock {
    private final GrowingPlantHeadBlock head;

    protected GrowingPlantBodyBlock(final Direction growthDirection, final GrowingPlantHeadBlock head, final Property<?>... properties) {
        super(growthDirection, properties);
        this.head = head;
    }

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() {
        return head;
    }
}

// Stand-in for the host (Minecraft): a plant column that grows one way (vines, kelp...), head and body.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class GrowingPlantBlock extends Block {
    protected final Direction growthDirection;

    protected GrowingPlantBlock(final Direction growthDirection, final Property<?>... properties) {
        super(properties);
        this.growthDirection = growthDirection;
        noCollision();
        shape(box(4, 0, 4, 12, 16, 12));
    }

    /** The head block of this plant's family. */
    protected abstract GrowingPlantHeadBlock getHeadBlock();

    /** Held by a part of the same plant behind it, or by a full face there. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final BlockPos supportPos = pos.relative(growthDirection.getOpposite());
        final BlockState support = level.getBlockState(supportPos);
        if (support.getBlock() instanceof GrowingPlantBlock plant && plant.getHeadBlock() == getHeadBlock()) {
            return true;
        }
        return isFaceFull(level, supportPos, growthDirection);
    }
}

// Stand-in for the host (Minecraft): the growing tip of a plant column.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;

    protected GrowingPlantHeadBlock(final Direction growthDirection, final Property<?>... extra) {
        super(growthDirection, with(extra));
    }

    private static Property<?>[] with(final Property<?>[] extra) {
        final Property<?>[] all = new Property<?>[extra.length + 1];
        all[0] = AGE;
        System.arraycopy(extra, 0, all, 1, extra.length);
        return all;
    }

    /** At full age the head grows no more (as after cutting it with shears). */
    public boolean isMaxAge(final BlockState state) {
        return state.getValue(AGE) == AGE.getMax();
    }

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() {
        return this;
    }
}

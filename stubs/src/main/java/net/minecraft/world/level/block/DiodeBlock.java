// Stand-in for the host (Minecraft): a repeater or comparator, lying on a full top face.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class DiodeBlock extends Block {
    public DiodeBlock(final Property<?>... extra) {
        super(with(extra));
        shape(box(0, 0, 0, 16, 2, 16));
    }

    private static Property<?>[] with(final Property<?>[] extra) {
        final Property<?>[] all = new Property<?>[extra.length + 2];
        all[0] = BlockStateProperties.HORIZONTAL_FACING;
        all[1] = BlockStateProperties.POWERED;
        System.arraycopy(extra, 0, all, 2, extra.length);
        return all;
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return isFaceFull(level, pos.below(), Direction.UP);
    }
}

// Stand-in for the host (Minecraft): a rail, laid along the look; powered rails only run straight.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public class BaseRailBlock extends Block {
    private final EnumProperty<RailShape> shapeProperty;

    public BaseRailBlock(final EnumProperty<RailShape> shapeProperty, final Property<?>... extra) {
        super(with(shapeProperty, extra));
        this.shapeProperty = shapeProperty;
        noCollision();
        shape(box(0, 0, 0, 16, 2, 16));
    }

    private static Property<?>[] with(final Property<?> shape, final Property<?>[] extra) {
        final Property<?>[] all = new Property<?>[extra.length + 2];
        all[0] = shape;
        all[1] = BlockStateProperties.WATERLOGGED;
        System.arraycopy(extra, 0, all, 2, extra.length);
        return all;
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return isFaceFull(level, pos.below(), Direction.UP);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final boolean eastWest = context.getHorizontalDirection().getAxis() == Direction.Axis.X;
        // Only a straight shape along the look is set here; Minecraft's rail then bends to join
        // neighbouring rails and uses a taller box when ascending, and this stub does neither.
        return waterlogged(defaultBlockState(), context)
                .setValue(shapeProperty, eastWest ? RailShape.EAST_WEST : RailShape.NORTH_SOUTH);
    }
}

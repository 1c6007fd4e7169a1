// Stand-in for the host (Minecraft): one to eight layers of snow in a cell.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    public SnowLayerBlock() {
        super(LAYERS);
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return box(0, 0, 0, 16, state.getValue(LAYERS) * 2, 16);
    }

    @Override
    public VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        final int layers = state.getValue(LAYERS);
        return layers == 1 ? Shapes.empty() : box(0, 0, 0, 16, (layers - 1) * 2, 16);
    }

    /** A single layer gives way to anything; snow adds a layer (on the top face when clicking the snow itself). */
    @Override
    public boolean canBeReplaced(final BlockState state) {
        return state.getValue(LAYERS) == 1;
    }

    @Override
    public boolean canBeReplaced(final BlockState state, final BlockPlaceContext context) {
        final int layers = state.getValue(LAYERS);
        if (context.getItemInHand().is(asItem()) && layers < 8) {
            return !context.replacingClickedOnBlock() || context.getClickedFace() == Direction.UP;
        }
        return layers == 1;
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // No block tags are consulted in this stub, while Minecraft first checks one tag that
        // forbids snow on certain blocks and another that allows it on others, whatever their
        // faces.
        return isFaceFull(level, pos.below(), Direction.UP)
                || level.getBlockState(pos.below()).is(this) && level.getBlockState(pos.below()).getValue(LAYERS) == 8;
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockState here = context.getLevel().getBlockState(context.getClickedPos());
        return here.is(this) ? here.setValue(LAYERS, Math.min(8, here.getValue(LAYERS) + 1)) : defaultBlockState();
    }
}

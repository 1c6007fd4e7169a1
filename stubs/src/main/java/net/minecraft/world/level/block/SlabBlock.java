// Stand-in for the host (Minecraft): a slab, top or bottom half, doubled by a second slab.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock() {
        super(TYPE, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> box(0, 0, 0, 16, 8, 16);
            case TOP -> box(0, 8, 0, 16, 16, 16);
            case DOUBLE -> Shapes.block();
        };
    }

    /** A single slab takes a second one of its kind placed into its empty half. */
    @Override
    public boolean canBeReplaced(final BlockState state, final BlockPlaceContext context) {
        final SlabType type = state.getValue(TYPE);
        if (type == SlabType.DOUBLE || !context.getItemInHand().is(asItem())) {
            return false;
        }
        if (!context.replacingClickedOnBlock()) {
            return true;
        }
        final boolean upper = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
        final Direction face = context.getClickedFace();
        return type == SlabType.BOTTOM ? face == Direction.UP || upper && face.getAxis().isHorizontal()
                : face == Direction.DOWN || !upper && face.getAxis().isHorizontal();
    }

    /** Doubles a slab already in the cell; else the top half when clicking a ceiling or a side's upper half. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos pos = context.getClickedPos();
        final BlockState here = context.getLevel().getBlockState(pos);
        if (here.is(this)) {
            return here.setValue(TYPE, SlabType.DOUBLE).setValue(BlockStateProperties.WATERLOGGED, false);
        }
        final BlockState state = waterlogged(defaultBlockState(), context);
        final Direction face = context.getClickedFace();
        final boolean top = face == Direction.DOWN
                || face != Direction.UP && context.getClickLocation().y - pos.getY() > 0.5;
        return state.setValue(TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }
}

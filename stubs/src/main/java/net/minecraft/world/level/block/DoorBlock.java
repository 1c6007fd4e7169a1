// Stand-in for the host (Minecraft): a two-cell door (the placed cell is the lower half).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class DoorBlock extends Block {
    private final BlockSetType type;

    public DoorBlock(final BlockSetType type) {
        super(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.DOOR_HINGE,
                BlockStateProperties.POWERED, BlockStateProperties.DOUBLE_BLOCK_HALF);
        this.type = type;
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        shape(box(0, 0, 0, 16, 16, 3));
    }

    public BlockSetType type() {
        return type;
    }

    /** A lower half stands on a full top face; an upper half on its lower half. */
    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return level.getBlockState(pos.below()).is(this);
        }
        return isFaceFull(level, pos.below(), Direction.UP);
    }

    /** Faces along the look; the hinge goes to the side of the door's middle the click landed on. */
    @Override
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        final BlockPos pos = context.getClickedPos();
        // Minecraft also rejects a door whose top would pass the build height; this checks only
        // the cell above.
        if (!context.getLevel().getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        final Direction facing = context.getHorizontalDirection();
        final Direction right = facing.getClockWise();
        final Vec3 click = context.getClickLocation();
        final double along = (click.x - (pos.getX() + 0.5)) * right.getStepX() + (click.z - (pos.getZ() + 0.5)) * right.getStepZ();
        // Unlike Minecraft, the hinge ignores neighbouring doors and blocks, and a redstone signal
        // does not place the door open and powered.
        return defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.DOOR_HINGE, along > 0 ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
    }
}

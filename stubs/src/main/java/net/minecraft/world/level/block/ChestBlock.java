// Stand-in for the host (Minecraft): a chest, single or one half of a double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

public class ChestBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public ChestBlock() {
        super(FACING, TYPE, BlockStateProperties.WATERLOGGED);
        shape(box(1, 0, 1, 15, 14, 15));
    }

    /** The side the other half is on: a left half looks for it clockwise of its facing, a right half the other way. */
    public static Direction getConnectedDirection(final BlockState state) {
        final Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    public static BlockPos getConnectedBlockPos(final BlockPos pos, final BlockState state) {
        return pos.relative(getConnectedDirection(state));
    }

    /**
     * Faces the player. Sneaking on the side of a single chest joins it (taking its facing); otherwise it
     * joins a single chest of the same facing beside it, if there is one.
     */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        ChestType type = ChestType.SINGLE;
        final Direction face = context.getClickedFace();
        if (context.isSecondaryUseActive() && face.getAxis().isHorizontal()) {
            final Direction toPartner = face.getOpposite();
            final Direction partnerFacing = singleFacing(context, toPartner);
            if (partnerFacing != null && partnerFacing.getAxis() != toPartner.getAxis()) {
                facing = partnerFacing;
                type = partnerFacing.getClockWise() == toPartner ? ChestType.LEFT : ChestType.RIGHT;
            }
        } else if (!context.isSecondaryUseActive()) {
            if (singleFacing(context, facing.getClockWise()) == facing) {
                type = ChestType.LEFT;
            } else if (singleFacing(context, facing.getCounterClockWise()) == facing) {
                type = ChestType.RIGHT;
            }
        }
        return waterlogged(defaultBlockState().setValue(FACING, facing).setValue(TYPE, type), context);
    }

    /** A half placed beside a single chest turns that one into the other half. */
    @Override
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state) {
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            final BlockPos partner = getConnectedBlockPos(pos, state);
            level.setBlock(partner, level.getBlockState(partner)
                    .setValue(TYPE, state.getValue(TYPE) == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT), 3);
        }
    }

    /** The facing of a single chest of this kind on the given side, or null. */
    @Nullable
    private Direction singleFacing(final BlockPlaceContext context, final Direction side) {
        final BlockState there = context.getLevel().getBlockState(context.getClickedPos().relative(side));
        return there.is(this) && there.getValue(TYPE) == ChestType.SINGLE ? there.getValue(FACING) : null;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        // Gives a plain container entity, unlike Minecraft, which makes a ChestBlockEntity here.
        return new BaseContainerBlockEntity(pos, state);
    }
}

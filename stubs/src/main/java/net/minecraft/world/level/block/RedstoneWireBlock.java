// Stand-in for the host (Minecraft): redstone dust; alone it is a cross, a use turns it into a dot and back.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.RedstoneSide;

public class RedstoneWireBlock extends Block {
    public static final Map<Direction, EnumProperty<RedstoneSide>> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, BlockStateProperties.NORTH_REDSTONE, Direction.EAST, BlockStateProperties.EAST_REDSTONE,
            Direction.SOUTH, BlockStateProperties.SOUTH_REDSTONE, Direction.WEST, BlockStateProperties.WEST_REDSTONE);

    public RedstoneWireBlock() {
        super(BlockStateProperties.NORTH_REDSTONE, BlockStateProperties.EAST_REDSTONE, BlockStateProperties.SOUTH_REDSTONE,
                BlockStateProperties.WEST_REDSTONE, BlockStateProperties.POWER);
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.NORTH_REDSTONE, RedstoneSide.NONE).setValue(BlockStateProperties.EAST_REDSTONE, RedstoneSide.NONE)
                .setValue(BlockStateProperties.SOUTH_REDSTONE, RedstoneSide.NONE).setValue(BlockStateProperties.WEST_REDSTONE, RedstoneSide.NONE));
        noCollision();
        // The outline is a fixed full-width floor plate here, unlike Minecraft, whose outline is a
        // small dot plus a strip toward each joined side.
        shape(box(0, 0, 0, 16, 1, 16));
    }

    @Override
    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // Only a full top face below holds the wire in this stub, while Minecraft also lets it
        // rest on a hopper.
        return isFaceFull(level, pos.below(), Direction.UP);
    }

    /** Joins wire beside it; a single joined side runs straight through, no joined side makes a cross. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        int joined = 0;
        Direction only = null;
        for (final Map.Entry<Direction, EnumProperty<RedstoneSide>> side : PROPERTY_BY_DIRECTION.entrySet()) {
            // Only wire at the same height is joined here, unlike Minecraft, which also joins wire
            // one step up or down and other redstone components.
            if (context.getLevel().getBlockState(context.getClickedPos().relative(side.getKey())).getBlock() instanceof RedstoneWireBlock) {
                state = state.setValue(side.getValue(), RedstoneSide.SIDE);
                joined++;
                only = side.getKey();
            }
        }
        if (joined == 1) {
            state = state.setValue(PROPERTY_BY_DIRECTION.get(only.getOpposite()), RedstoneSide.SIDE);
        } else if (joined == 0) {
            for (final EnumProperty<RedstoneSide> side : PROPERTY_BY_DIRECTION.values()) {
                state = state.setValue(side, RedstoneSide.SIDE);
            }
        }
        return state;
    }
}

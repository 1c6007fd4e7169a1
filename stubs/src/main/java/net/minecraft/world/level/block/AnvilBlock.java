// Stand-in for the host (Minecraft): an anvil (its screen opens on use).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AnvilBlock extends Block {
    public AnvilBlock() {
        super(BlockStateProperties.HORIZONTAL_FACING);
        requiresTool();
    }

    @Override
    public MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos) {
        // An empty provider; Minecraft's opens the anvil screen with a title.
        return new MenuProvider() {
        };
    }

    /** The anvil lies across the look direction. */
    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getClockWise());
    }
}

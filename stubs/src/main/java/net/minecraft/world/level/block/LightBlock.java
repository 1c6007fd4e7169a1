// Stand-in for the host (Minecraft): the invisible light block; its item carries the light level.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.Shapes;

public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public LightBlock() {
        super(LEVEL, BlockStateProperties.WATERLOGGED);
        registerDefaultState(defaultBlockState().setValue(LEVEL, 15));
        replaceable();
        noCollision();
        // The outline is always empty in this stub, unlike Minecraft, which gives a full-block
        // outline while the player holds a light item.
        shape(Shapes.empty());
    }

    /** Writes the level into the stack's block state component. */
    public static ItemStack setLightOnStack(final ItemStack stack, final int level) {
        stack.set(DataComponents.BLOCK_STATE, stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).with(LEVEL, level));
        return stack;
    }

    @Override
    protected ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state,
                                          final boolean includeData) {
        return setLightOnStack(super.getCloneItemStack(level, pos, state, includeData), state.getValue(LEVEL));
    }
}

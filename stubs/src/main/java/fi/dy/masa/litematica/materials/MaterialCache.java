// Stand-in for the host (Litematica): the item that places a block state, cached per state.
package fi.dy.masa.litematica.materials;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.Fluids;

public class MaterialCache {
    private static final MaterialCache INSTANCE = new MaterialCache();

    private final Map<BlockState, ItemStack> buildItems = new HashMap<>();

    public static MaterialCache getInstance() {
        return INSTANCE;
    }

    /** The stack to hold to build the state: the override, else the block's own item; empty when none. */
    public ItemStack getRequiredBuildItemForState(final BlockState state, final Level world, final BlockPos pos) {
        return this.buildItems.computeIfAbsent(state, this::buildItem).copy();
    }

    private ItemStack buildItem(final BlockState state) {
        ItemStack stack = this.getStateToItemOverride(state);
        if (stack.isEmpty()) {
            stack = new ItemStack(state.getBlock().asItem());
        }
        if (!stack.isEmpty()) {
            this.overrideStackSize(state, stack);
        }
        return stack;
    }

    /** States placed with another item than their block's: a water source without a block item comes from a bucket. */
    protected ItemStack getStateToItemOverride(final BlockState state) {
        if (state.getFluidState().isSourceOfType(Fluids.WATER) && state.getBlock().asItem() == Items.AIR) {
            return new ItemStack(Items.WATER_BUCKET);
        }
        return ItemStack.EMPTY;
    }

    /** States that take more than one item: a double slab takes two. */
    protected void overrideStackSize(final BlockState state, final ItemStack stack) {
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE) && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) {
            stack.setCount(2);
        }
    }
}

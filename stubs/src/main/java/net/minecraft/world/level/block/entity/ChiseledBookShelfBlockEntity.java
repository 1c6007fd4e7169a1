// Stand-in for the host (Minecraft): the six book slots of a chiseled bookshelf.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChiseledBookShelfBlockEntity extends BlockEntity {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(6, ItemStack.EMPTY));

    public ChiseledBookShelfBlockEntity(final BlockPos pos, final BlockState state) {
        super(pos, state);
    }

    /** The slots, front top-left to bottom-right; set entries to change them. */
    public List<ItemStack> getItems() {
        return items;
    }
}

// Stand-in for the host (Minecraft): the three item slots of a shelf.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ShelfBlockEntity extends BlockEntity {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(3, ItemStack.EMPTY));

    public ShelfBlockEntity(final BlockPos pos, final BlockState state) {
        super(pos, state);
    }

    /** The slots, left to right seen from the front; set entries to change them. */
    public List<ItemStack> getItems() {
        return items;
    }
}

// Stand-in for the host (Minecraft): the player inventory: 36 slots (0-8 the hotbar), armour 36-39,
// offhand 40, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's inventory, this one belongs to no player and has no way to add or remove
 * stacks by item, only to set slots.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    private final List<ItemStack> equipment = new ArrayList<>(Collections.nCopies(SLOT_OFFHAND + 1 - INVENTORY_SIZE, ItemStack.EMPTY));
    private int selected;

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(final int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getContainerSize() {
        return this.items.size() + this.equipment.size();
    }

    public ItemStack getItem(final int slot) {
        if (slot < 0 || slot >= this.getContainerSize()) {
            return ItemStack.EMPTY;
        }
        return slot < INVENTORY_SIZE ? this.items.get(slot) : this.equipment.get(slot - INVENTORY_SIZE);
    }

    public void setItem(final int slot, final ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            this.items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < this.getContainerSize()) {
            this.equipment.set(slot - INVENTORY_SIZE, stack);
        }
    }

    /** The 36 hotbar and main slots (a live view). */
    public List<ItemStack> getNonEquipmentItems() {
        return this.items;
    }

    public int getSelectedSlot() {
        return this.selected;
    }

    public void setSelectedSlot(final int slot) {
        if (!isHotbarSlot(slot)) {
            throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        }
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return this.items.get(this.selected);
    }

    /** The first of the 36 slots holding the same item with the same components, or -1. */
    public int findSlotMatchingItem(final ItemStack stack) {
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            final ItemStack here = this.items.get(slot);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                return slot;
            }
        }
        return -1;
    }
}

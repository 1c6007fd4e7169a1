// Stand-in for the host (malilib): inventory helpers.
package fi.dy.masa.malilib.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

public class InventoryUtils {
    /**
     * Brings a stack like the given one into the main hand: selects its hotbar slot, or swaps it
     * from the main inventory into the selected hotbar slot. False when the player has none.
     */
    public static boolean swapItemToMainHand(final ItemStack stack, final Minecraft mc) {
        final LocalPlayer player = mc.player;

        if (player == null || stack.isEmpty()) {
            return false;
        }

        final Inventory inventory = player.getInventory();
        final int slot = inventory.findSlotMatchingItem(stack);

        if (slot == -1) {
            return false;
        }

        if (Inventory.isHotbarSlot(slot)) {
            inventory.setSelectedSlot(slot);
        } else {
            mc.gameMode.handleContainerInput(player.inventoryMenu.containerId, slot, inventory.getSelectedSlot(),
                    ContainerInput.SWAP, player);
        }

        return true;
    }
}

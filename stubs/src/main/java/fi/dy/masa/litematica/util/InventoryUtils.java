// Stand-in for the host (Litematica): brings the item a schematic block needs into the main hand.
package fi.dy.masa.litematica.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryUtils {
    /** Easy place's pick block: when the inventory holds the stack, it is brought into the main hand. */
    public static void schematicWorldPickBlock(final ItemStack stack, final Minecraft mc) {
        if (stack.isEmpty() || mc.player == null) {
            return;
        }
        // Creative players get nothing when the stack is missing here; Litematica puts it in hand.
        final int slot = mc.player.getInventory().findSlotMatchingItem(stack);
        if (slot != -1) {
            setPickedItemToHand(slot, stack, mc);
        }
    }

    /** Brings the stack into the main hand from wherever the inventory holds it. */
    public static void setPickedItemToHand(final ItemStack stack, final Minecraft mc) {
        if (mc.player != null) {
            setPickedItemToHand(mc.player.getInventory().findSlotMatchingItem(stack), stack, mc);
        }
    }

    /** A hotbar slot is selected; a stack in the main inventory is swapped into the selected hotbar slot. */
    public static void setPickedItemToHand(final int slot, final ItemStack stack, final Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        if (Inventory.isHotbarSlot(slot)) {
            mc.player.getInventory().setSelectedSlot(slot);
        } else {
            fi.dy.masa.malilib.util.InventoryUtils.swapItemToMainHand(stack, mc);
        }
    }
}

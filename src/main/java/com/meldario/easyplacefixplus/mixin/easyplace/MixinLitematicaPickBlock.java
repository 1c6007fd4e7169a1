/*
 * Loosens litematica's pick-block slot search and its swap to the main hand. When the exact slot
 * search returns -1, a second pass over the hotbar and main inventory matches by item, or by item
 * data when the wanted stack carries some. When the exact swap fails, it is retried with a copy of
 * the loosely matched stack. Empty and damageable wanted stacks are never matched loosely, and
 * nothing changes while the module is inactive.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.EasyPlaceModule;
import com.meldario.easyplacefixplus.core.EpDebug;
import com.meldario.easyplacefixplus.core.ItemData;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import fi.dy.masa.litematica.util.InventoryUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * loosens the two lookups that pick a needed item from the inventory;
 * everything else stays litematica's.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = InventoryUtils.class, remap = false)
public abstract class MixinLitematicaPickBlock {

    /** falls back to a loose match when the exact search finds nothing */
    @WrapOperation(method = {"schematicWorldPickBlock", "setPickedItemToHand(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/client/Minecraft;)V"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;findSlotMatchingItem(Lnet/minecraft/world/item/ItemStack;)I"),
            require = 0)
    private static int easyplacefixplus$findLoosely(Inventory inventory, ItemStack wanted, Operation<Integer> original) {
        // The exact search runs first, and its result is kept unless it is -1.
        int slot = original.call(inventory, wanted);
        if (slot == -1 && easyplacefixplus$loose(wanted)) {
            int found = easyplacefixplus$looseSlot(inventory, wanted);
            if (found != -1) {
                EpDebug.say("pick-block: " + wanted.getItem() + " найден без учёта данных предмета (слот " + found + ")");
            }
            // The loose result is returned even when it is -1, so the caller's own not-found
            // handling still applies.
            return found;
        }
        return slot;
    }

    /** when the exact swap fails, retries with a loosely matching stack from the inventory */
    @WrapOperation(method = "setPickedItemToHand(ILnet/minecraft/world/item/ItemStack;Lnet/minecraft/client/Minecraft;)V",
            at = @At(value = "INVOKE", target = "Lfi/dy/masa/malilib/util/InventoryUtils;swapItemToMainHand(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/client/Minecraft;)Z"),
            require = 0)
    private static boolean easyplacefixplus$swapLoosely(ItemStack wanted, Minecraft mc, Operation<Boolean> original) {
        // The exact swap is tried first; the loose retry happens only after it fails.
        if (original.call(wanted, mc)) return true;
        if (mc.player != null && easyplacefixplus$loose(wanted)) {
            ItemStack present = easyplacefixplus$looseStack(mc.player.getInventory(), wanted);
            // The swap gets a copy, not the inventory's own stack. A null stack from the loose
            // search means the swap failed.
            return present != null && original.call(present.copy(), mc);
        }
        return false;
    }

    private static boolean easyplacefixplus$loose(ItemStack wanted) {
        // Empty stacks and damageable items never take the loose path.
        return EasyPlaceModule.isActive() && !wanted.isEmpty() && !wanted.isDamageableItem();
    }

    private static int easyplacefixplus$looseSlot(Inventory inventory, ItemStack wanted) {
        boolean data = ItemData.hasData(wanted);
        // Slots 0 to 35 are the hotbar and main inventory, so armor and offhand are not scanned;
        // the first match in slot order wins.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            // If the wanted stack has item data, ItemData.same decides; without data, only the
            // item type has to match.
            if (data ? ItemData.same(stack, wanted) : stack.is(wanted.getItem())) return slot;
        }
        return -1;
    }

    @Nullable
    private static ItemStack easyplacefixplus$looseStack(Inventory inventory, ItemStack wanted) {
        int slot = easyplacefixplus$looseSlot(inventory, wanted);
        // Returns the inventory's own stack, not a copy, which is why the swap copies it before
        // use.
        return slot == -1 ? null : inventory.getItem(slot);
    }
}

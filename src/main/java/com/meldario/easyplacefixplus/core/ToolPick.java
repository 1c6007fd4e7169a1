package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.util.InventoryUtils;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Auto-tool (EasyPlace): before digging at a position, switches the mainhand to
 * the inventory slot that mines the block there fastest while still harvesting it.
 * Hotbar slots are selected directly; storage slots are moved into the hand
 * through Litematica's pick.
 */
@Environment(EnvType.CLIENT)
public final class ToolPick {

    /** Rate of a stack that cannot harvest the target. */
    private static final float NO_DROPS = -1.0F;
    /** Margin a slot must beat the current leader by, so an equal-speed slot is not taken. */
    private static final float LEAD = 1.0e-4F;

    private ToolPick() {}

    /** Hook entry: gate, then pick the fastest slot for the block at {@code pos}. */
    public static void before(BlockPos pos) {
        // All three gates must hold; with any of them off the held item is left as it is.
        if (!FixConfigs.EP_AUTO_TOOL.getBooleanValue()
                || !EasyPlaceModule.isActive()
                || !DigGuard.easyPlaceOn()) {
            return;
        }
        pick(pos);
    }

    /** Get the block at the position, find the fastest slot, switch to it. */
    static boolean pick(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        BlockState target = digTarget(mc, pos);
        // No player, no level, creative mode or air: nothing is switched and the result is false.
        if (target == null) return false;

        Inventory inventory = mc.player.getInventory();
        // The held stack's own rate is the bar, so a slot is taken only if it beats what is
        // already in hand.
        int slot = fasterSlot(inventory.getNonEquipmentItems(), target, rate(mc.player.getMainHandItem(), target));
        // -1 means the hand already leads and counts as success; false only when a storage pick
        // failed.
        return slot < 0 || takeInHand(mc, inventory, slot, pos);
    }

    /** The block to dig at the position, or null when picking makes no sense. */
    @Nullable
    private static BlockState digTarget(Minecraft mc, BlockPos pos) {
        if (mc.player == null || mc.level == null || mc.player.isCreative()) return null;
        BlockState state = mc.level.getBlockState(pos);
        return state.isAir() ? null : state;
    }

    /**
     * Fastest harvesting slot for {@code target}, or -1 if the hand already leads.
     * Slot indices follow the inventory's non-equipment items.
     */
    private static int fasterSlot(List<ItemStack> items, BlockState target, float handRate) {
        int leader = -1;
        // Each winner raises the bar by LEAD, so ties keep the earlier slot or the hand. Example:
        // hand 4.0 gives bar 4.0001, a 4.0 slot loses, an 8.0 slot wins and the bar becomes
        // 8.0001.
        float toBeat = handRate + LEAD;
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            // NaN is never greater than anything, so an empty slot never leads, not even over a
            // hand rated NO_DROPS.
            float rate = stack.isEmpty() ? Float.NaN : rate(stack, target);
            if (rate > toBeat) {
                leader = slot;
                toBeat = rate + LEAD;
            }
        }
        return leader;
    }

    /** This stack's digging speed on target, or {@link #NO_DROPS} if it cannot harvest. */
    private static float rate(ItemStack stack, BlockState target) {
        // A block that drops without the correct tool is rated by speed alone, for every stack.
        boolean drops = !target.requiresCorrectToolForDrops() || stack.isCorrectToolForDrops(target);
        return drops ? stack.getDestroySpeed(target) : NO_DROPS;
    }

    /**
     * Switch the mainhand to {@code slot}. Hotbar slots are selected directly;
     * storage slots go through Litematica's pick. False when the storage pick failed.
     */
    private static boolean takeInHand(Minecraft mc, Inventory inventory, int slot, BlockPos pos) {
        // Read before switching, for the storage pick and the log line.
        ItemStack tool = inventory.getItem(slot);
        if (Inventory.isHotbarSlot(slot)) {
            inventory.setSelectedSlot(slot);
        } else if (!pickFromStorage(mc, slot, tool)) {
            return false;
        }
        EpDebug.say("инструмент для " + EpDebug.at(pos) + ": " + tool.getItem());
        return true;
    }

    /** Move a storage-slot stack into the mainhand; false if Litematica refused. */
    private static boolean pickFromStorage(Minecraft mc, int slot, ItemStack tool) {
        try {
            InventoryUtils.setPickedItemToHand(slot, tool.copy(), mc);
            return true;
        } catch (RuntimeException | LinkageError e) {
            return false; // Litematica pick unavailable or failed
        }
    }
}

/*
 * Brings an item that satisfies a predicate into one of the local player's hands, or reports
 * whether one exists. The search tries the offhand, then the main hand, then the hotbar (by
 * selecting the slot), then the rest of the inventory through Litematica's pick-to-hand, and
 * finally a creative sample written into the selected slot and sent to the server. `has` runs the
 * same search order without changing the selection or the inventory.
 */
package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.util.InventoryUtils;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class Hands {
    private Hands() {
    }

    /**
     * Suppliers build a new stack on every call, so a returned sample is never shared. List order
     * sets priority: a predicate that accepts both shears and axes gets shears.
     */
    private static final List<Supplier<ItemStack>> CREATIVE_SAMPLES = List.of(
        () -> new ItemStack(Items.SHEARS),
        () -> new ItemStack(Items.IRON_AXE),
        () -> new ItemStack(Items.IRON_SHOVEL),
        () -> new ItemStack(Items.IRON_HOE),
        () -> new ItemStack(Items.FLINT_AND_STEEL),
        () -> new ItemStack(Items.FIRE_CHARGE),
        () -> new ItemStack(Items.WATER_BUCKET),
        () -> new ItemStack(Items.BUCKET),
        () -> new ItemStack(Items.HONEYCOMB),
        () -> new ItemStack(Items.BONE_MEAL),
        () -> new ItemStack(Items.BOOK),
        () -> new ItemStack(Items.GLOWSTONE),
        () -> new ItemStack(Items.ENDER_EYE),
        () -> new ItemStack(Items.GLASS_BOTTLE),
        () -> PotionContents.createItemStack(Items.POTION, Potions.WATER),
        () -> new ItemStack(Items.LAVA_BUCKET),
        () -> new ItemStack(Items.POWDER_SNOW_BUCKET)
    );

    /**
     * A fresh creative-mode stand-in matching {@code tool}, or null when the player has no
     * infinite materials or no sample matches.
     */
    @Nullable
    private static ItemStack creativeSample(Player player, Predicate<ItemStack> tool) {
        // Only players with infinite materials, such as creative players, get a sample.
        if (!player.hasInfiniteMaterials()) return null;
        for (Supplier<ItemStack> sample : CREATIVE_SAMPLES) {
            ItemStack stack = sample.get();
            // The first sample in list order that passes the predicate wins.
            if (tool.test(stack)) return stack;
        }

        return null;
    }

    /**
     * Brings a stack satisfying {@code tool} into a hand - the offhand, the main hand, a hotbar
     * slot, then the rest of the inventory via Litematica, and finally a creative sample put into
     * the selected slot. A null {@code tool} needs the main hand. Returns null if nothing usable
     * is found.
     */
    @Nullable
    public static InteractionHand with(LocalPlayer player, @Nullable Predicate<ItemStack> tool) {
        if (tool == null) return InteractionHand.MAIN_HAND;

        if (tool.test(player.getOffhandItem())) return InteractionHand.OFF_HAND;
        if (tool.test(player.getMainHandItem())) return InteractionHand.MAIN_HAND;

        Inventory inventory = player.getInventory();
        // The hotbar is searched before the main inventory because selecting a hotbar slot is
        // enough to put the stack in the main hand, with no inventory click.
        for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
            if (!tool.test(inventory.getItem(slot))) continue;
            inventory.setSelectedSlot(slot);

            return InteractionHand.MAIN_HAND;
        }

        for (int slot = Inventory.getSelectionSize(); slot < inventory.getNonEquipmentItems().size(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!tool.test(stack)) continue;

            try {
                // Litematica receives a copy of the stack. If the call fails, the method returns
                // null at once and does not fall through to the creative sample.
                InventoryUtils.setPickedItemToHand(slot, stack.copy(), Minecraft.getInstance());
            } catch (RuntimeException | LinkageError ignored) {
                return null;
            }

            // The main hand is tested again because the pick may not have landed the matching
            // item. The result is null when it did not.
            return tool.test(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : null;
        }

        ItemStack sample = creativeSample(player, tool);
        Minecraft mc = Minecraft.getInstance();
        if (sample != null && mc.gameMode != null) {
            int slot = inventory.getSelectedSlot();
            // The sample replaces whatever was in the selected slot, first locally and then on the
            // server through the creative-mode slot update.
            inventory.setItem(slot, sample);
            // hotbar slots start at menu slot 36 in the player's inventory menu
            mc.gameMode.handleCreativeModeItemAdd(sample, 36 + slot);
            return InteractionHand.MAIN_HAND;
        }

        return null;
    }

    /**
     * `tool` must be non-null here, unless `with` is used. The loop covers the hotbar and the main
     * inventory in one pass, and a creative sample counts as available.
     */
    public static boolean has(Player player, Predicate<ItemStack> tool) {
        if (tool.test(player.getOffhandItem()) || tool.test(player.getMainHandItem())) return true;

        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getNonEquipmentItems().size(); slot++) {
            if (tool.test(inventory.getItem(slot))) return true;
        }

        return creativeSample(player, tool) != null;
    }
}

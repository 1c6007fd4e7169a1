package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.mixin.block.IMixinAbstractBlock;
import fi.dy.masa.litematica.util.InventoryUtils;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.PotDecorations;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Item components that decide whether a held stack is the right one for a
 * schematic block: banner patterns, pot decorations, skull profiles and light
 * levels.
 */
@Environment(EnvType.CLIENT)
public final class ItemData {
    private ItemData() {}

    /** Blocks whose item carries components that have to match. */
    public static boolean matters(BlockState state) {
        // Banner patterns, pot decorations, skull profiles and light levels live on the item
        // rather than in the block state, so these blocks need the item compared as well as the
        // block.
        return state.getBlock() instanceof AbstractBannerBlock
            || state.getBlock() instanceof DecoratedPotBlock
            || state.getBlock() instanceof AbstractSkullBlock
            || state.getBlock() instanceof LightBlock;
    }

    /**
     * The item to hold for a schematic block: the schematic's own pick stack,
     * or the block's default item when that pick fails or is empty.
     */
    public static ItemStack required(LevelReader schematicWorld, BlockPos pos, BlockState state) {
        try {
            // The last argument asks the schematic block for its data-carrying pick stack, so
            // components such as banner patterns come with it.
            ItemStack stack = ((IMixinAbstractBlock) state.getBlock()).litematica_getPickStack(schematicWorld, pos, state, true);
            // A null or empty pick falls through to the default item below, as does any runtime or
            // linkage error from the call.
            if (stack != null && !stack.isEmpty()) return stack;
        } catch (RuntimeException | LinkageError ignored) {
        }
        return state.getBlock().asItem().getDefaultInstance();
    }

    /** Same item with equal pattern/decoration/owner/light components; count ignored. */
    public static boolean same(ItemStack stack, ItemStack required) {
        // Empty stacks never match, not even each other. Missing components compare as their empty
        // defaults, so a plain banner equals one with an empty pattern list.
        return !stack.isEmpty()
            && !required.isEmpty()
            && stack.is(required.getItem())
            && patterns(stack).equals(patterns(required))
            && decorations(stack).equals(decorations(required))
            && Objects.equals(stack.get(DataComponents.PROFILE), required.get(DataComponents.PROFILE))
            && lightLevel(stack) == lightLevel(required);
    }

    /** Whether the stack carries any of the components compared by same(). */
    public static boolean hasData(ItemStack stack) {
        // Any light item counts as carrying data, because lightLevel returns at least 0 for every
        // light.
        return !patterns(stack).layers().isEmpty()
            || !decorations(stack).equals(PotDecorations.EMPTY)
            || stack.get(DataComponents.PROFILE) != null
            || lightLevel(stack) >= 0;
    }

    /**
     * Null when there is no schematic world, when the block's item carries no compared components,
     * or when no item can be found. Callers then need no component check.
     */
    @Nullable public static ItemStack requiredIfMatters(@Nullable LevelReader schematicWorld, BlockPos pos, BlockState state) {
        if (schematicWorld == null || !matters(state)) return null;
        ItemStack required = required(schematicWorld, pos, state);
        return required.isEmpty() ? null : required;
    }

    /** A light item set to the level of the given light block state. */
    public static ItemStack lightStack(BlockState state) {
        // Always builds a single Items.LIGHT stack, whatever block the state belongs to. The state
        // must have the LightBlock.LEVEL property, otherwise getValue throws.
        return LightBlock.setLightOnStack(new ItemStack(Items.LIGHT), state.getValue(LightBlock.LEVEL));
    }

    /** -1: not a light. Otherwise the stored level, 15 when none is stored. */
    public static int lightLevel(ItemStack stack) {
        if (!stack.is(Items.LIGHT)) return -1;
        Integer level = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).get(LightBlock.LEVEL);
        // With no level stored, the light's default of 15 is assumed, so a plain light matches a
        // level-15 schematic light.
        return level != null ? level : 15;
    }

    private static BannerPatternLayers patterns(ItemStack stack) {
        return stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
    }

    private static PotDecorations decorations(ItemStack stack) {
        return stack.getOrDefault(DataComponents.POT_DECORATIONS, PotDecorations.EMPTY);
    }

    /** In either hand or anywhere in the non-equipment inventory. */
    public static boolean available(LocalPlayer player, ItemStack required) {
        // An empty requirement counts as available, so nothing is reported missing for it.
        if (required.isEmpty() || same(player.getMainHandItem(), required) || same(player.getOffhandItem(), required)) return true;
        var inventory = player.getInventory();
        // Only the main inventory slots are scanned (hotbar first); armour and offhand slots are
        // outside this range, and the offhand is checked above.
        for (int slot = 0; slot < inventory.getNonEquipmentItems().size(); slot++) {
            if (same(inventory.getItem(slot), required)) return true;
        }
        return false;
    }

    /**
     * A single-item copy of a matching stack the player owns, or the required
     * stack itself when none is found.
     */
    public static ItemStack owned(@Nullable LocalPlayer player, ItemStack required) {
        if (player == null || required.isEmpty()) return required;
        for (ItemStack stack : new ItemStack[] {player.getMainHandItem(), player.getOffhandItem()}) {
            // Hands come first, then the inventory in slot order, so the held stack wins over an
            // equal one elsewhere.
            if (same(stack, required)) return stack.copyWithCount(1);
        }
        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getNonEquipmentItems().size(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (same(stack, required)) return stack.copyWithCount(1);
        }
        return required;
    }

    /** Count a miss only when the item really is absent, not merely absent from the hotbar. */
    public static void reportIfMissing(BlockPos pos, ItemStack required) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Creative players never count as missing an item, and misses are only counted while a
        // player exists.
        if (player != null && !player.isCreative() && !available(player, required)) {
            AutoPlaceState.countMissingItem(pos, required);
        }
    }

    /** Put the item into the main hand: select it on the hotbar, or pick it from the rest of the inventory. */
    public static boolean takeInHand(LocalPlayer player, ItemStack required) {
        if (same(player.getMainHandItem(), required)) return true;
        var inventory = player.getInventory();
        // Hotbar slots can be selected directly without moving any item.
        for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
            if (same(inventory.getItem(slot), required)) {
                inventory.setSelectedSlot(slot);
                return true;
            }
        }
        // Beyond the hotbar the stack has to be moved in, which Litematica's pick-to-hand does. A
        // throw from it reports failure instead of trying later slots.
        for (int slot = Inventory.getSelectionSize(); slot < inventory.getNonEquipmentItems().size(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!same(stack, required)) continue;
            try {
                InventoryUtils.setPickedItemToHand(slot, stack.copy(), Minecraft.getInstance());
            } catch (RuntimeException | LinkageError ignored) {
                return false;
            }
            // Success is checked again after the pick, because the swap may leave a different
            // stack in the main hand. Only the first matching slot is tried.
            return same(player.getMainHandItem(), required);
        }
        return false;
    }
}

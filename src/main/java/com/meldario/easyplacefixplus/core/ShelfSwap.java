package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Заполнение полок по схеме. Запитанная полка (или цепочка связанных полок) обменивается с хотбаром целиком,
 * поэтому сначала в правом краю хотбара раскладываются предметы ровно так, как они лежат в слотах схемы,
 * а потом по полке делается клик. Одиночной полке в руку кладётся первый недостающий предмет.
 */
@Environment(EnvType.CLIENT)
public final class ShelfSwap {
    /**
     * Each shelf has three item slots; the window holds three hotbar slots per shelf in the chain.
     */
    private static final int SLOTS = 3;
    /**
     * Hotbar slot 0 is menu slot 36 in the player inventory menu, so hotbar slot s is clicked as
     * 36 + s.
     */
    private static final int MENU_HOTBAR = 36;

    private ShelfSwap() {}

    /**
     * План обмена для запитанной полки: {@code null} — полка не запитана или все слоты цепочки
     * уже совпадают со схемой.
     */
    @Nullable
    static StateFix.Fix plan(Level level, Level schematic, BlockPos pos, BlockState state) {
        // An empty chain means the shelf is not powered, so only the single-shelf path applies.
        List<BlockPos> chain = chain(level, pos, state);
        if (chain.isEmpty()) return null;
        for (BlockPos part : chain) {
            List<ItemStack> need = ShelfFill.items(schematic.getBlockEntity(part), SLOTS);
            List<ItemStack> have = ShelfFill.items(level.getBlockEntity(part), SLOTS);
            for (int i = 0; i < SLOTS; i++) {
                // Only the item type is compared here, not the count or components; an empty
                // schematic slot never triggers a swap.
                if (!need.get(i).isEmpty() && !have.get(i).is(need.get(i).getItem())) {
                    Direction face = state.getValue(ShelfBlock.FACING);
                    // The click spot is the middle slot of the shelf at pos, on its facing side.
                    return new StateFix.Fix("shelf_swap", StateFix.Path.SHELF_SWAP, null, false, false,
                            null, ShelfFill.slotSpot(pos, face, 1, 0, 1), face);
                }
            }
        }
        return null;
    }

    /**
     * Обмен цепочки с хотбаром: за один вызов — один шаг подготовки окна хотбара, а когда окно
     * совпадает со схемой — клик по полке. {@code false} — шаг не удался.
     */
    static boolean run(Minecraft mc, LocalPlayer player, BlockPos pos, BlockState state,
                       StateFix.Fix fix, Direction preferred) {
        Level schem = schematicWorld();
        if (mc.level == null || mc.gameMode == null || schem == null) return false;
        List<BlockPos> chain = chain(mc.level, pos, state);
        if (chain.isEmpty()) return false;
        ItemStack[] window = window(schem, chain);
        // The window sits at the right edge of the hotbar. For example, a chain of two shelves
        // gives a window of 6 and first = 3, so hotbar slots 3 to 8 are used. A chain of more than
        // three shelves makes first negative.
        int first = 9 - window.length;

        Inventory inv = player.getInventory();
        // рука внутри окна — увести её за окно или на нужный слот окна
        int hand = inv.getSelectedSlot();
        // The held slot must not stay on a window slot that is about to be emptied or swapped. In
        // creative mode slots are set directly, so this step is skipped.
        if (hand >= first && !player.hasInfiniteMaterials()) {
            // If there is room left of the window, the hand goes just left of it. Otherwise it
            // stays inside the window on a slot that has a wanted item.
            int wantHand = first > 0 ? first - 1 : first + wantedSlot(window, hand - first);
            if (wantHand != hand) {
                inv.setSelectedSlot(wantHand);
                EpDebug.say("полка " + EpDebug.at(pos) + ": рука — на слот хотбара " + (wantHand + 1)
                        + ", вне обмена");
                // Each call does at most one step and returns true, so the caller calls again
                // until the window is ready.
                return true;
            }
        }

        // 1. в окне лежит не то или не столько — убрать
        for (int k = 0; k < window.length; k++) {
            int hot = first + k;
            ItemStack have = inv.getItem(hot);
            ItemStack need = window[k];
            if (!have.isEmpty() && (need.isEmpty() || !ItemStack.isSameItemSameComponents(have, need)
                    || have.getCount() != need.getCount())) {
                if (player.hasInfiniteMaterials()) {
                    setCreative(mc, player, hot, need.isEmpty() ? ItemStack.EMPTY : need.copy());
                    EpDebug.say("полка " + EpDebug.at(pos) + ": слот хотбара " + (hot + 1) + " — творческий режим");
                    return true;
                }
                // The window's own slots are excluded, so cleared items never land back in the
                // window.
                int bare = freeSlot(inv, first);
                if (bare < 0) {
                    EpDebug.say("полка " + EpDebug.at(pos) + ": в инвентаре нет места, чтобы освободить хотбар");
                    return false;
                }
                if (!need.isEmpty() && ItemStack.isSameItemSameComponents(have, need)
                        && have.getCount() > need.getCount()) {
                    // тот же предмет с избытком: оставить нужное, остаток отложить
                    click(mc, player, MENU_HOTBAR + hot, 0, ContainerInput.PICKUP);
                    for (int i = 0; i < need.getCount(); i++) click(mc, player, MENU_HOTBAR + hot, 1, ContainerInput.PICKUP);
                    click(mc, player, bare, 0, ContainerInput.PICKUP);
                } else {
                    // A SWAP into the held slot would leave the hand empty, so this slot is
                    // cleared and refilled within the same call.
                    if (hot == inv.getSelectedSlot() && !need.isEmpty()) {
                        // слот в руке: убрать чужое и сразу положить нужное количество
                        int main = source(inv, need, first);
                        if (main < 0) {
                            AutoPlaceState.countMissingItem(pos, need);
                            return false;
                        }
                        // Main-inventory indexes 9 to 35 equal their menu slot numbers; only
                        // hotbar indexes need the 36 offset.
                        int src = main < 9 ? MENU_HOTBAR + main : main;
                        click(mc, player, MENU_HOTBAR + hot, 0, ContainerInput.PICKUP);
                        click(mc, player, bare, 0, ContainerInput.PICKUP);
                        // The source stack is picked up onto the cursor, right-clicks place
                        // need.getCount() items, and the rest goes back to the source.
                        click(mc, player, src, 0, ContainerInput.PICKUP);
                        for (int i = 0; i < need.getCount(); i++) click(mc, player, MENU_HOTBAR + hot, 1, ContainerInput.PICKUP);
                        click(mc, player, src, 0, ContainerInput.PICKUP);
                        EpDebug.say("полка " + EpDebug.at(pos) + ": в руке (слот хотбара " + (hot + 1) + ") — "
                                + need.getHoverName().getString() + " ×" + need.getCount());
                        return true;
                    }
                    // SWAP with button = hotbar index exchanges that hotbar slot with the free
                    // slot, moving the wrong stack out of the window.
                    click(mc, player, bare, hot, ContainerInput.SWAP);
                }
                EpDebug.say("полка " + EpDebug.at(pos) + ": освободил слот хотбара " + (hot + 1));
                return true;
            }
        }

        // 2. пустые слоты окна — положить нужное количество
        for (int k = 0; k < window.length; k++) {
            int hot = first + k;
            ItemStack need = window[k];
            if (!need.isEmpty() && inv.getItem(hot).isEmpty()) {
                if (player.hasInfiniteMaterials()) {
                    setCreative(mc, player, hot, need.copy());
                    return true;
                }
                int main = source(inv, need, first);
                if (main < 0) {
                    AutoPlaceState.countMissingItem(pos, need);
                    return false;
                }
                int src = main < 9 ? MENU_HOTBAR + main : main;
                ItemStack srcStack = inv.getItem(main);
                // An exact count moves in one SWAP; otherwise only the needed count is split off.
                if (srcStack.getCount() == need.getCount()) {
                    click(mc, player, src, hot, ContainerInput.SWAP);
                } else {
                    click(mc, player, src, 0, ContainerInput.PICKUP);
                    for (int i = 0; i < need.getCount(); i++) click(mc, player, MENU_HOTBAR + hot, 1, ContainerInput.PICKUP);
                    click(mc, player, src, 0, ContainerInput.PICKUP);
                }
                EpDebug.say("полка " + EpDebug.at(pos) + ": положил в слот хотбара " + (hot + 1) + " "
                        + need.getHoverName().getString() + " ×" + need.getCount());
                return true;
            }
        }

        // 3. окно готово — клик по полке
        EpDebug.say("полка " + EpDebug.at(pos) + ": обмен цепочки из " + chain.size() + " с хотбаром");
        // The window now matches the schematic slot for slot, so one click swaps the whole chain
        // with it.
        return StateFixer.click(mc, player, pos, state, fix, preferred, InteractionHand.MAIN_HAND, false);
    }

    /**
     * Одиночная полка: кладёт в руку первый недостающий по схеме предмет в нужном количестве
     * и кликает по полке, когда он уже в хотбаре.
     */
    static boolean runSingle(Minecraft mc, LocalPlayer player, BlockPos pos, BlockState state,
                             StateFix.Fix fix, Direction preferred) {
        Level schem = schematicWorld();
        if (mc.level == null || mc.gameMode == null || schem == null) return false;
        // Only the first differing slot is handled per call; later slots are filled on following
        // calls.
        ItemStack need = firstMissing(mc.level, schem, pos); // первый расходящийся слот с копией в схеме
        if (need == null) return false;

        Inventory inv = player.getInventory();
        // 1. точная стопка уже в хотбаре — выбрать её и кликнуть
        for (int s = 0; s < 9; s++) if (exact(inv.getItem(s), need)) {
            inv.setSelectedSlot(s);
            return StateFixer.click(mc, player, pos, state, fix, preferred, InteractionHand.MAIN_HAND, false);
        }

        // 2. творческий режим — выдать предмет прямо в руку
        if (player.hasInfiniteMaterials()) {
            int hand = inv.getSelectedSlot();
            // The item replaces whatever is held and is not clicked on this call; the next call
            // finds the exact stack in step 1.
            setCreative(mc, player, hand, need.copy());
            return true;
        }

        // 3. пустой слот хотбара под нужную стопку
        int emptyHot = -1;
        for (int s = 0; s < 9 && emptyHot < 0; s++) if (inv.getItem(s).isEmpty()) emptyHot = s;
        if (emptyHot < 0) {
            // пустого слота нет — сначала освободить
            int bare = freeSlot(inv, 9);
            if (bare < 0) {
                EpDebug.say("полка " + EpDebug.at(pos) + ": в инвентаре нет места, чтобы отложить лишнее");
                return false;
            }

            // сначала откладываем излишек нужного предмета из хотбара, иначе убираем в инвентарь
            // слот рядом с рукой
            int spareHot = -1;
            for (int s = 0; s < 9; s++) {
                ItemStack it = inv.getItem(s);
                if (ItemStack.isSameItemSameComponents(it, need) && it.getCount() > need.getCount()) { spareHot = s; break; }
            }
            if (spareHot >= 0) { // лишнее из стопки отложить split-кликом
                click(mc, player, MENU_HOTBAR + spareHot, 0, ContainerInput.PICKUP);
                for (int i = 0; i < need.getCount(); i++) click(mc, player, MENU_HOTBAR + spareHot, 1, ContainerInput.PICKUP);
                click(mc, player, bare, 0, ContainerInput.PICKUP);
                EpDebug.say("полка " + EpDebug.at(pos) + ": отложил лишнее из слота хотбара " + (spareHot + 1));
                return true;
            }
            // The slot right of the hand is cleared, wrapping from 8 to 0, so the held slot itself
            // stays put.
            int pick = (inv.getSelectedSlot() + 1) % 9;
            click(mc, player, bare, pick, ContainerInput.SWAP);
            EpDebug.say("полка " + EpDebug.at(pos) + ": освободил слот хотбара " + (pick + 1));
            return true;
        }

        // Hotbar stacks count as sources too, since there is no window here.
        int main = source(inv, need, 9);
        // подходящей стопки нет — берём часть из стопки хотбара с избытком
        int partialSlot = -1;
        if (main < 0) {
            for (int s = 0; s < 9; s++) {
                ItemStack it = inv.getItem(s);
                if (ItemStack.isSameItemSameComponents(it, need) && it.getCount() > need.getCount()) {
                    partialSlot = s; break;
                }
            }
            if (partialSlot < 0) {
                AutoPlaceState.countMissingItem(pos, need);
                return false;
            }
        }
        // When the fallback is used, the excess hotbar stack is split into the empty slot.
        int src = main >= 0 ? (main < 9 ? MENU_HOTBAR + main : main) : MENU_HOTBAR + partialSlot;
        ItemStack srcStack = main >= 0 ? inv.getItem(main) : inv.getItem(partialSlot);
        if (srcStack.getCount() == need.getCount()) {
            click(mc, player, src, emptyHot, ContainerInput.SWAP);
        } else {
            // переносим ровно нужное количество правыми кликами
            click(mc, player, src, 0, ContainerInput.PICKUP);
            for (int i = 0; i < need.getCount(); i++) click(mc, player, MENU_HOTBAR + emptyHot, 1, ContainerInput.PICKUP);
            click(mc, player, src, 0, ContainerInput.PICKUP);
        }
        // Selection happens after the move; the click on the shelf comes on a later call once step
        // 1 sees the exact stack.
        inv.setSelectedSlot(emptyHot);
        EpDebug.say("полка " + EpDebug.at(pos) + ": в руку " + need.getHoverName().getString() + " ×" + need.getCount());
        return true;
    }

    /** Первый слот полки, где предмет расходится со схемой: копия из схемы, не меньше одного. */
    @Nullable
    private static ItemStack firstMissing(Level level, Level schem, BlockPos pos) {
        List<ItemStack> need = ShelfFill.items(schem.getBlockEntity(pos), SLOTS);
        List<ItemStack> have = ShelfFill.items(level.getBlockEntity(pos), SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            ItemStack n = need.get(i);
            // The count is raised to at least 1 so the split loop moves at least one item.
            if (!n.isEmpty() && !have.get(i).is(n.getItem())) return n.copyWithCount(Math.max(1, n.getCount()));
        }
        return null;
    }

    private static boolean exact(ItemStack stack, ItemStack need) {
        return !stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, need) && stack.getCount() == need.getCount();
    }

    private static List<BlockPos> chain(Level level, BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof ShelfBlock shelf && state.getValue(ShelfBlock.POWERED)) {
            // The chain includes pos itself; its order sets the order of slots in the window.
            return shelf.getAllBlocksConnectedTo(level, pos);
        }
        return List.of();
    }

    /** Нужные предметы всех слотов цепочки по порядку; окно занимает правый край хотбара. */
    private static ItemStack[] window(Level schem, List<BlockPos> chain) {
        ItemStack[] out = new ItemStack[chain.size() * SLOTS];
        for (int p = 0; p < chain.size(); p++) {
            List<ItemStack> need = ShelfFill.items(schem.getBlockEntity(chain.get(p)), SLOTS);
            for (int i = 0; i < SLOTS; i++) {
                ItemStack n = need.get(i);
                // Each shelf takes three consecutive window entries: shelf p, slot i is entry
                // p*3+i.
                out[p * SLOTS + i] = n.isEmpty() ? ItemStack.EMPTY : n.copyWithCount(Math.max(1, n.getCount()));
            }
        }
        return out;
    }

    /** Индекс в окне для руки: текущий, если в нём что-то нужно, иначе первый непустой. */
    private static int wantedSlot(ItemStack[] window, int selected) {
        // With no wanted items in the window, selected is returned and the hand stays.
        if (!window[selected].isEmpty()) return selected;
        for (int i = 0; i < window.length; i++) if (!window[i].isEmpty()) return i;
        return selected;
    }

    /**
     * Пустая ячейка инвентаря, а за ней — пустой слот хотбара левее окна.
     *
     * @return меню-слот (9–35, для хотбара 36 и дальше); {@code -1}, если свободных нет.
     */
    private static int freeSlot(Inventory inv, int windowLo) {
        // Main inventory is tried first, so hotbar slots left of the window are taken only as a
        // last resort.
        for (int s = 9; s < 36; s++) if (inv.getItem(s).isEmpty()) return s;
        for (int s = 0; s < windowLo; s++) if (inv.getItem(s).isEmpty()) return MENU_HOTBAR + s;
        return -1;
    }

    /**
     * Ячейка вне окна хотбара со стопкой нужного предмета не меньше нужного количества.
     *
     * @return индекс инвентаря (0–35) или {@code -1}.
     */
    private static int source(Inventory inv, ItemStack need, int windowLo) {
        for (int s = 0; s < 36; s++) {
            // Window slots are skipped so the window is never drained to fill itself.
            if (s >= windowLo && s < 9) continue;                    // окно хотбара пропускаем
            ItemStack st = inv.getItem(s);
            if (!st.isEmpty() && ItemStack.isSameItemSameComponents(st, need)
                && st.getCount() >= need.getCount()) return s;
        }
        return -1;
    }

    private static void click(Minecraft mc, LocalPlayer player, int slot, int button, ContainerInput type) {
        // The flag marks these clicks as made by this class for InventorySync and is cleared even
        // if the click throws.
        InventorySync.ownSwap(true);
        try { mc.gameMode.handleContainerInput(player.inventoryMenu.containerId, slot, button, type, player); }
        finally { InventorySync.ownSwap(false); }
    }

    /** Предмет в слот хотбара (0-8) напрямую: локально и пакетом творческого режима. */
    private static void setCreative(Minecraft mc, LocalPlayer player, int hotbar, ItemStack stack) {
        // The local slot is set at once so the next call sees the item without waiting for the
        // server.
        player.getInventory().setItem(hotbar, stack);
        mc.gameMode.handleCreativeModeItemAdd(stack, MENU_HOTBAR + hotbar);
    }

    @Nullable
    private static Level schematicWorld() {
        // A missing or incompatible Litematica gives null instead of an error, and callers then
        // stop.
        try { return SchematicWorldHandler.getSchematicWorld(); }
        catch (RuntimeException | LinkageError e) { return null; }
    }
}

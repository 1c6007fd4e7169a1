/*
 * Vetoes a right-click with a block item when the block would land inside an enabled schematic
 * placement whose cell is empty, or holds a different block, depending on two config toggles.
 * blocks works through a chain of early exits. They cover the toggles, the item type, blocks that
 * take the right-click themselves, the snow exemption, and the real placement cell from the item's
 * placement context. Then come the placement boxes, a loaded schematic chunk and the comparison
 * with the schematic state. Only a confirmed veto calls notice, which shows an action-bar message.
 * The static noticeAt limits it to one message per 1500 ms.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Запрещает ставить блоки внутри схемы туда, где схема пуста или ждёт другой блок.
 */
@Environment(EnvType.CLIENT)
public final class StrictGuard {

    /** Минимальный промежуток между сообщениями, мс. */
    private static final long NOTICE_MS = 1500;
    /**
     * Time of the last shown message in milliseconds; it starts at 0, so the first veto always
     * shows one.
     */
    private static long noticeAt;

    private StrictGuard() {}

    /**
     * Запретить ли этот клик.
     * <ul>
     *   <li>{@code STRICT_SCHEMATIC} - в клетке схемы пусто;
     *   <li>{@code STRICT_BLOCK} - в клетке схемы другой блок.
     * </ul>
     */
    public static boolean blocks(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        boolean emptyCells = FixConfigs.EP_STRICT_SCHEMATIC.getBooleanValue();
        boolean wrongBlock = FixConfigs.EP_STRICT_BLOCK.getBooleanValue();
        // With both toggles off, no click is ever vetoed.
        if (!emptyCells && !wrongBlock) return false;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        ItemStack stack = player.getItemInHand(hand);
        // Only block items can place, so anything else is allowed.
        if (level == null || !(stack.getItem() instanceof BlockItem)) return false;

        // Клик по блоку, который сам обрабатывает ПКМ, не ставит блок.
        BlockPos clicked = hit.getBlockPos();
        BlockState clickedState = level.getBlockState(clicked);
        // Without sneaking, a block that handles right-click takes the click instead of letting
        // the item place, so it is allowed.
        if (!player.isSecondaryUseActive() && Interactive.eatsRightClick(level, clicked, clickedState))
            return false;
        WorldSchematic early = SchematicWorldHandler.getSchematicWorld();
        if (early != null && PlacementGuard.snowFromSide(early.getBlockState(clicked), clickedState,
                stack, hit.getDirection())) return false;

        // The placement context gives the cell that would really be filled. For example, a
        // replaceable clicked block keeps its own position instead of the neighbour on the hit
        // face.
        var context = ((BlockItem) stack.getItem())
                .updatePlacementContext(new BlockPlaceContext(player, hand, stack, hit));
        // If the item reports no valid placement, the click is left alone.
        if (context == null || !context.canPlace()) return false;
        BlockPos target = context.getClickedPos();

        // Cells outside every enabled placement box are never restricted.
        if (!insideSchematic(target)) return false;

        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        // The chunk must be loaded in the schematic world before its state is trusted. The chunk x
        // and z are the block coordinates shifted right by 4, so x = -17 gives chunk -2.
        if (schematicWorld == null
                || !schematicWorld.getChunkSource().hasChunk(target.getX() >> 4, target.getZ() >> 4))
            return false;
        BlockState schematic = schematicWorld.getBlockState(target);
        // An empty cell is vetoed only under the empty-cell toggle. A filled cell is vetoed only
        // under the wrong-block toggle, and only when the held item is not the one the schematic
        // expects.
        if (schematic.isAir()) {
            if (!emptyCells) return false;
        } else if (!wrongBlock || PlacementGuard.expectedItem(stack, schematic)) return false;
        notice(stack, schematic);
        return true;
    }

    /**
     * Each enabled placement's enabled sub-region boxes are tested with inclusive bounds taken as
     * min and max of the two corners. For example, corners (5,60,5) and (2,64,8) accept x 2..5, y
     * 60..64 and z 5..8.
     */
    private static boolean insideSchematic(BlockPos pos) {
        var manager = DataManager.getSchematicPlacementManager();
        for (SchematicPlacement placement : manager.getAllSchematicsPlacements()) {
            if (!placement.isEnabled()) continue;
            var boxes = placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED);
            for (Box box : boxes.values()) {
                BlockPos a = box.getPos1();
                BlockPos b = box.getPos2();
                // A box with a missing corner is skipped, not treated as a match.
                if (a == null || b == null) continue;
                if (pos.getX() >= Math.min(a.getX(), b.getX()) && pos.getX() <= Math.max(a.getX(), b.getX())
                        && pos.getY() >= Math.min(a.getY(), b.getY()) && pos.getY() <= Math.max(a.getY(), b.getY())
                        && pos.getZ() >= Math.min(a.getZ(), b.getZ())
                        && pos.getZ() <= Math.max(a.getZ(), b.getZ())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A veto within 1500 ms of the last message shows nothing and leaves noticeAt unchanged, so
     * the timer only restarts when a message is actually shown.
     */
    private static void notice(ItemStack stack, BlockState schematic) {
        long now = Util.getMillis();
        if (now - noticeAt < NOTICE_MS) return;
        noticeAt = now;
        // Separate translation keys name the held item for an empty cell, and both the item and
        // the expected block otherwise.
        Component text = schematic.isAir()
                ? Component.translatable("easyplacefixplus.message.strict_empty", stack.getHoverName())
                : Component.translatable("easyplacefixplus.message.strict_other",
                        stack.getHoverName(), schematic.getBlock().getName());
        Minecraft.getInstance().gui.hud.setOverlayMessage(text.copy().withColor(0xE0902E), false);
    }
}

/*
 * Repairs one cell whose placed block is in the wrong state, using a plan from StateFix.plan. run
 * switches on the plan's path to a handler that picks a hand and then uses it on the cell. The
 * tool, block-action and empty-hand paths all end in click, which picks the face and hit point
 * from the plan, from a ray trace against the block's current shape, or from a computed spot. The
 * bucket path uses the item without a block target, so it acts only when the crosshair is on the
 * cell. Each handler records the cell with AutoPlaceState.markClicked before acting, runs the
 * interaction inside LookSpoof.announced and AutoPlaceState.ownClick, and reports success as
 * whether the interaction consumed the action.
 */
package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Применяет {@link StateFix} к одной клетке: выбирает руку и грань и выполняет клик.
 */
@Environment(EnvType.CLIENT)
public final class StateFixer {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private StateFixer() {}

    /**
     * Попытаться исправить клетку по плану {@link StateFix}.
     *
     * @param face грань, на которую смотрит игрок - запасной вариант, когда лучшей нет
     * @param world что стоит в мире сейчас
     * @return {@code true}, если клик засчитан
     */
    public static boolean run(Minecraft mc, LocalPlayer player, BlockPos pos,
                              BlockState want, BlockState world, Direction face) {
        // The schematic world is passed as null when the Litematica lookup throws; a null plan
        // means there is nothing to do, and no click is made.
        StateFix.Fix fix = StateFix.plan(mc.level, schematicWorld(), pos, want, world);
        if (fix == null) return false;
        // A switch expression over the enum with no default must cover every path, so a new path
        // value will not compile until it gets a handler here.
        return switch (fix.path()) {
            case TOOL -> withTool(mc, player, pos, world, fix, face);
            case BLOCK_ACTION -> withBlockAction(mc, player, pos, world, fix, face);
            case EMPTY_HAND -> withEmptyHand(mc, player, pos, world, fix, face);
            // The bucket path ignores the looked-at face because the item is used without a block
            // hit.
            case BUCKET -> withBucket(mc, player, pos, world, fix);
            case SHELF_SWAP -> ShelfSwap.run(mc, player, pos, world, fix, face);
            case SHELF_SINGLE -> ShelfSwap.runSingle(mc, player, pos, world, fix, face);
        };
    }

    /** Клик нужным инструментом из инвентаря. */
    private static boolean withTool(Minecraft mc, LocalPlayer player, BlockPos pos,
                                    BlockState world, StateFix.Fix fix, Direction face) {
        // A null hand means no matching item was found; the method logs this and returns false
        // without clicking.
        InteractionHand hand = handWith(player, fix.tool());
        if (hand == null) {
            EpDebug.say("починка '" + fix.id() + "' " + EpDebug.at(pos)
                    + ": нужного предмета нет в инвентаре");
            return false;
        }
        // Whether to sneak comes from the plan, so a tool can be used on a block that would
        // otherwise take the right-click itself.
        return click(mc, player, pos, world, fix, face, hand, fix.sneak());
    }

    /** ПКМ по самому блоку основной рукой, без приседания. */
    private static boolean withBlockAction(Minecraft mc, LocalPlayer player, BlockPos pos,
                                           BlockState world, StateFix.Fix fix, Direction face) {
        // The main hand is used whatever it holds, and sneaking is forced off so the block's own
        // right-click action runs.
        return click(mc, player, pos, world, fix, face, InteractionHand.MAIN_HAND, false);
    }

    /** Клик пустой рукой. */
    private static boolean withEmptyHand(Minecraft mc, LocalPlayer player, BlockPos pos,
                                         BlockState world, StateFix.Fix fix, Direction face) {
        // Только основная рука: блок отвечает на пустую руку лишь для неё.
        InteractionHand hand = player.getMainHandItem().isEmpty() ? InteractionHand.MAIN_HAND : null;
        // The off hand is never tried, even when it is empty.
        if (hand == null) {
            EpDebug.say("починка '" + fix.id() + "' " + EpDebug.at(pos) + ": нужна пустая рука");
            return false;
        }
        return click(mc, player, pos, world, fix, face, hand, false);
    }

    /**
     * Ведро: предмет используется без клика по блоку, поэтому срабатывает только когда
     * игрок сам смотрит на эту клетку.
     */
    private static boolean withBucket(Minecraft mc, LocalPlayer player, BlockPos pos,
                                      BlockState world, StateFix.Fix fix) {
        // All three tests are needed: a BlockHitResult can also be a miss (type MISS), and the hit
        // must be on this very cell.
        if (!(mc.hitResult instanceof BlockHitResult directly) || mc.hitResult.getType() != HitResult.Type.BLOCK
                || !directly.getBlockPos().equals(pos)) {
            return false;
        }
        InteractionHand hand = handWith(player, fix.tool());
        if (hand == null) return false;
        // As in click, the cell is recorded with its current world state before the item is used.
        AutoPlaceState.markClicked(pos, world);
        // The pose keeps the player's own yaw and pitch and does not sneak, since the crosshair
        // already points at the cell.
        return LookSpoof.announced(player,
                new LookSpoof.Pose(player.getYRot(), player.getXRot(), false),
                () -> AutoPlaceState.ownClick(() -> {
                    InteractionResult result = mc.gameMode.useItem(player, hand);
                    // Success means the server-side action was consumed, not only that the packet
                    // was sent.
                    return result.consumesAction();
                }));
    }

    /**
     * Кликнуть по клетке: грань и точку берём из плана, иначе из трассы по форме блока,
     * иначе рассчитываем.
     */
    static boolean click(Minecraft mc, LocalPlayer player, BlockPos pos, BlockState world,
                         StateFix.Fix fix, Direction face, InteractionHand hand, boolean sneak) {
        // The yaw is the plan's facing only when Pacing.mayTurn allows it. For example, a NORTH
        // facing gives toYRot 180. The same yaw is used for the computed hit point and for the
        // announced pose, so the two agree.
        float yaw = fix.yawFacing() != null && Pacing.mayTurn() ? fix.yawFacing().toYRot() : player.getYRot();
        // Трасса по форме нужна только когда план не задаёт ни точку, ни грань.
        BlockHitResult aimed = !fix.upperHalf() && fix.point() == null && fix.clickFace() == null
                ? clipShape(mc, player, pos) : null;
        // Priority order: an explicit point from the plan, then a plan face with a computed point,
        // then the shape trace, then a fallback face.
        Direction side;
        Vec3 spot;
        if (fix.point() != null) {
            side = fix.clickFace();
            spot = fix.point();
        } else if (fix.clickFace() != null) {
            side = fix.clickFace();
            spot = PlainHits.spot(player.getEyePosition(1.0F), yaw, player.getXRot(), pos, side);
        } else if (aimed != null && (!fix.avoidDownFace() || aimed.getDirection() != Direction.DOWN)) {
            side = aimed.getDirection();
            spot = aimed.getLocation();
        } else {
            // StateFix.face picks the face, with the player's looked-at face as the fallback.
            // Upper-half plans use a fixed point near the top of the cell instead of the ray.
            side = StateFix.face(fix, face);
            spot = fix.upperHalf() ? spot(pos, side, true)
                    : PlainHits.spot(player.getEyePosition(1.0F), yaw, player.getXRot(), pos, side);
        }
        // The hit is built as not inside the block, aimed at the cell itself, not at a neighbour.
        BlockHitResult hit = new BlockHitResult(spot, side, pos, false);
        AutoPlaceState.markClicked(pos, world);
        EpDebug.say("починка '" + fix.id() + "' " + EpDebug.at(pos)
                + ": клик гранью " + side + (aimed != null ? " (по форме)" : " (расчётная точка)"));
        // The useItemOn call runs under a pose with the chosen yaw and the plan's sneak flag, and
        // its result is logged before being reduced to consumesAction.
        return LookSpoof.announced(player,
                new LookSpoof.Pose(yaw, player.getXRot(), sneak), () -> AutoPlaceState.ownClick(() -> {
                    InteractionResult result = mc.gameMode.useItemOn(player, hand, hit);
                    EpDebug.say("починка '" + fix.id() + "' → " + result);
                    return result.consumesAction();
                }));
    }

    /**
     * LinkageError is caught as well, so an absent or incompatible Litematica gives null instead
     * of a crash.
     */
    private static Level schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Луч взгляда по форме блока в клетке. */
    @Nullable
    private static BlockHitResult clipShape(Minecraft mc, LocalPlayer player, BlockPos pos) {
        // With no level there is no shape to trace, so click falls back to a computed point.
        if (mc.level == null) return null;
        Vec3 eyes = player.getEyePosition(1.0F);
        // The ray runs one block past the interaction range. For example, a range of 4.5 gives a
        // ray 5.5 blocks long.
        Vec3 end = eyes.add(player.getViewVector(1.0F).scale(player.blockInteractionRange() + 1.0));
        try {
            // The trace is against the shape of the block in the world now, not the schematic one;
            // a miss or any exception yields null.
            return mc.level.getBlockState(pos).getShape(mc.level, pos).clip(eyes, end, pos);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Gives the centre of the given face. For example, pos (10,64,-3) with EAST gives (11.0, 64.5,
     * -2.5); with upperHalf the y becomes 64.9 whatever the face.
     */
    private static Vec3 spot(BlockPos pos, Direction face, boolean upperHalf) {
        double y = upperHalf ? pos.getY() + 0.9 : pos.getY() + 0.5 + face.getStepY() * 0.5;
        return new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, y,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
    }

    /**
     * A null tool predicate is passed straight to Hands.with.
     */
    @Nullable
    private static InteractionHand handWith(LocalPlayer player,
                                            @Nullable Predicate<ItemStack> tool) {
        return Hands.with(player, tool);
    }
}

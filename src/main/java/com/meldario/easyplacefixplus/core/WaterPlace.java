package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Lily pads and frogspawn: their item is not used on a block but in the air, and lands on the
 * water source the look ray meets. So the cell is placed by aiming at the water under it and
 * using the item.
 */
@Environment(EnvType.CLIENT)
public final class WaterPlace {
    /** Aim height inside the water cell, just under a source's surface (8/9 of a block). */
    private static final double SURFACE = 0.8;

    /** Aim points across the water cell, centre first. */
    private static final double[][] SPOTS = {
            {0.5, 0.5}, {0.25, 0.25}, {0.75, 0.25}, {0.25, 0.75}, {0.75, 0.75}};

    private WaterPlace() {}

    /** An item placed on water. */
    public static boolean is(ItemStack stack) {
        // Only these two items are used in the air and land on water.
        return stack.is(Items.LILY_PAD) || stack.is(Items.FROGSPAWN);
    }

    /** The held water item places the wanted block. */
    public static boolean matches(ItemStack stack, BlockState wanted) {
        // The held item must be the wanted block's own item. A lily pad does not match wanted
        // frogspawn.
        return is(stack) && wanted.getBlock().asItem() == stack.getItem();
    }

    /** A water source lies under the free cell and the wanted block may stand there. */
    public static boolean supported(ClientLevel level, BlockPos pos, BlockState wanted) {
        // The cell below must be a water source, the cell itself must hold no fluid, and the
        // wanted block must be able to stand there.
        FluidState below = level.getFluidState(pos.below());
        return below.is(FluidTags.WATER) && below.isSource()
                && level.getFluidState(pos).isEmpty() && wanted.canSurvive(level, pos);
    }

    /**
     * A pose whose look ray, within reach, first meets the water under the cell; null when none
     * does. Without turning only the current look is tried.
     */
    @Nullable
    public static LookSpoof.Pose aim(ClientLevel level, LocalPlayer player, BlockPos pos) {
        BlockPos water = pos.below();
        Vec3 eye = player.getEyePosition(1.0F);
        // When turning is not allowed, only the current look is tried. It either reaches the water
        // or there is no pose.
        if (!Pacing.mayTurn()) {
            LookSpoof.Pose now = LookSpoof.Pose.of(player);
            return reaches(level, player, eye, now, water) ? now : null;
        }
        // The first spot whose ray reaches the water wins, so the centre is preferred.
        for (double[] spot : SPOTS) {
            // This is the vector from the eye to the aim point. For water at (10,63,20) and the
            // eye at (10.5,65.62,18.5), it gives x 0, y -1.82, z 1.5. That is yaw 0 and pitch
            // about 50.5.
            double x = water.getX() + spot[0] - eye.x;
            double y = water.getY() + SURFACE - eye.y;
            double z = water.getZ() + spot[1] - eye.z;
            // Same angles as the game's look: due south (+z) is yaw 0, straight down is pitch 90.
            LookSpoof.Pose pose = new LookSpoof.Pose(
                    (float) Math.toDegrees(Math.atan2(-x, z)),
                    (float) -Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z))),
                    player.isShiftKeyDown());
            // The pose keeps the player's current sneak state.
            if (reaches(level, player, eye, pose, water)) return pose;
        }
        return null;
    }

    /** Marks the cell and uses the item under the pose, as the mod's own click. */
    public static boolean place(Minecraft mc, LocalPlayer player, InteractionHand hand, BlockPos pos,
                                LookSpoof.Pose pose, BlockState world) {
        // Without a game mode there is nothing to use the item through, so nothing is marked.
        if (mc.gameMode == null) return false;
        AutoPlaceState.markClicked(pos, world);
        EpDebug.say("вода " + EpDebug.at(pos) + ": ставлю, взгляд " + pose.yaw() + "/" + pose.pitch());
        // The use runs inside ownClick, so strayUse lets this use through.
        return LookSpoof.announced(player, pose,
                () -> AutoPlaceState.ownClick(() -> mc.gameMode.useItem(player, hand).consumesAction()));
    }

    /**
     * A use of a water item from inside the easy place handler that is not the mod's own: it would
     * land wherever the look happens to meet water, so it is cancelled.
     */
    public static boolean strayUse(Player player, InteractionHand hand) {
        // Only a use made inside the handler, not marked as the mod's own, with a water item in
        // that hand is cancelled.
        if (!EasyPlaceModule.isActive() || !AutoPlaceState.inHandler() || AutoPlaceState.isOwnClick()
                || !is(player.getItemInHand(hand))) {
            return false;
        }
        EpDebug.say("вода: лишнее использование " + player.getItemInHand(hand).getItem() + " из Easy Place отменено");
        return true;
    }

    private static boolean reaches(ClientLevel level, LocalPlayer player, Vec3 eye, LookSpoof.Pose pose, BlockPos water) {
        // The ray is as long as the player's block interaction range.
        Vec3 end = eye.add(PlainHits.look(pose.yaw(), pose.pitch()).scale(player.blockInteractionRange()));
        // Block outlines and source fluids stop the ray. Flowing water is passed through, and any
        // block in front stops it short of the water.
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY, player));
        // The ray must stop at exactly the water cell. A miss or any other block fails.
        return hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(water);
    }
}

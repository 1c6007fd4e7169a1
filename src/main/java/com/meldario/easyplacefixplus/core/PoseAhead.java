package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import java.util.Objects;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Pose-ahead ({@link FixConfigs#EP_POSE_AHEAD}): instead of an extra rotation packet right before
 * the click, the click's yaw and pitch ride on the player's own movement packet, and the click
 * waits until that packet went out. The click itself then sends only the sneak change.
 *
 * <p>Flow: a click asks {@link #deferring}; the pose becomes pending and the click is dropped.
 * The movement packet of that tick carries the pending pose ({@link #forPacket},
 * {@link #packetSent}). On the next try the pose has gone out and the click runs under
 * {@link #applied}. When the placed state depends on the server-side head yaw, which follows the
 * body one tick late, the click also waits one more tick.
 */
@Environment(EnvType.CLIENT)
public final class PoseAhead {
    /** The pose to put on the next movement packet, if any. */
    @Nullable private static LookSpoof.Pose pending;
    /** Ticks ended since a click last asked for the pending pose. */
    private static int idleTicks;
    /** The angles the server holds from our last packet, or null once a plain packet followed. */
    @Nullable private static LookSpoof.Pose sent;
    /** Player tick at which the server first got the {@link #sent} angles. */
    private static int sentTick;
    /** The yaw the server had before the current movement packet; NaN while unknown. */
    private static float lastSentYaw = Float.NaN;

    private PoseAhead() {}

    /** The yaw the server has: the player's last sent yaw, read before a movement packet is built. */
    public static void noteLastSent(float yaw) {
        lastSentYaw = yaw;
    }

    /**
     * The pending pose to put on this movement packet, or null. A packet without a pose carries
     * the real rotation, so the server no longer holds any pose sent before.
     */
    @Nullable
    public static LookSpoof.Pose forPacket() {
        if (pending == null) sent = null;
        return pending;
    }

    /**
     * The movement packet went out with this pose. A pose with the same angles as the one the
     * server already holds keeps the tick it first arrived at.
     */
    public static void packetSent(LookSpoof.Pose pose, int tick) {
        if (sent != null && sameAngles(sent, pose)) return;
        sent = pose;
        sentTick = tick;
    }

    /**
     * Whether the block would come out differently with the server-side head still at the last
     * sent yaw than with the head at the pose's yaw.
     */
    public static boolean headMatters(LocalPlayer player, InteractionHand hand, BlockHitResult hit, LookSpoof.Pose pose) {
        if (!FixConfigs.EP_POSE_AHEAD.getBooleanValue() || Float.isNaN(lastSentYaw) || lastSentYaw == pose.yaw()) {
            return false;
        }
        ClientLevel level = Minecraft.getInstance().level;
        ItemStack stack = player.getItemInHand(hand);
        if (level == null || !(stack.getItem() instanceof BlockItem)) return false;
        float head = lastSentYaw;
        try {
            // Simulated under a silent swap, as the solver does, for blocks that read the player.
            return LookSpoof.silent(player, pose, () -> {
                BlockState withPose = SimPlaceContext.of(level, player, hand, stack, hit, pose).placementState();
                BlockState withHead = SimPlaceContext.of(level, player, hand, stack, hit, pose, head).placementState();
                return !Objects.equals(withPose, withHead);
            });
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** {@link #deferring(LocalPlayer, LookSpoof.Pose, boolean)} for a click that does not depend on the head. */
    public static boolean deferring(LocalPlayer player, LookSpoof.Pose pose) {
        return deferring(player, pose, false);
    }

    /**
     * Whether the click must wait for its pose to go out first. False with the option off, or
     * when the server already holds the pose's angles (with {@code head}: for at least one player
     * tick). Otherwise the pose becomes pending and the answer is true.
     */
    public static boolean deferring(LocalPlayer player, LookSpoof.Pose pose, boolean head) {
        if (!FixConfigs.EP_POSE_AHEAD.getBooleanValue()) return false;
        if (sent != null && sameAngles(sent, pose) && (!head || player.tickCount > sentTick)) return false;
        // With head, the pose stays on the packets until a tick has passed, so the server keeps it.
        pending = pose;
        idleTicks = 0;
        return true;
    }

    /**
     * Runs the click under the pose: when the server already holds the angles only the sneak
     * change is sent, otherwise the pose is announced around the click.
     */
    public static <T> T applied(LocalPlayer player, LookSpoof.Pose pose, Supplier<T> body) {
        boolean reached = FixConfigs.EP_POSE_AHEAD.getBooleanValue() && sent != null && sameAngles(sent, pose);
        if (!reached) return LookSpoof.announced(player, pose, body);
        // The click is made, so its pose no longer needs to ride on the packets.
        if (pending != null && sameAngles(pending, pose)) pending = null;
        return LookSpoof.sneakOnly(player, pose, body);
    }

    /**
     * End of every client tick: a pending pose no click asked for again is dropped; everything
     * resets with the option off or without a player. A deferred click took a pacing slot, so
     * its retry may come only a pacing interval (plus one tick of jitter) later, and a player who
     * keeps holding or pressing the use key retries later still; the pose is kept for the pacing
     * interval and as long as the easy place handler ran within the automation window.
     */
    public static void onClientTick(Minecraft mc) {
        if (!FixConfigs.EP_POSE_AHEAD.getBooleanValue() || mc.player == null) {
            pending = null;
            sent = null;
            lastSentYaw = Float.NaN;
            return;
        }
        if (pending != null && ++idleTicks > Pacing.intervalTicks() + 1
                && !AutoPlaceState.isAutomated(FixConfigs.EP_AUTOMATION_WINDOW.getIntegerValue())) {
            pending = null;
        }
    }

    /** The movement packet carries yaw and pitch only; the sneak goes with the click. */
    private static boolean sameAngles(LookSpoof.Pose a, LookSpoof.Pose b) {
        return a.yaw() == b.yaw() && a.pitch() == b.pitch();
    }
}

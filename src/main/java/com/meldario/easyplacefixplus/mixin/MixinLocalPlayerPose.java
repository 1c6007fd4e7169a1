package com.meldario.easyplacefixplus.mixin;

import com.meldario.easyplacefixplus.core.LookSpoof;
import com.meldario.easyplacefixplus.core.PoseAhead;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries the pose-ahead rotation (see {@link PoseAhead}) on the movement packet:
 * the player's yaw/pitch are swapped at the head of {@code sendPosition()} and
 * restored when it returns.
 */
@Mixin(LocalPlayer.class)
public abstract class MixinLocalPlayerPose {

    /**
     * Read at HEAD, before sendPosition updates it, so it still holds the yaw last sent.
     */
    @Shadow private float yRotLast;
    @Unique @Nullable private LookSpoof.Pose easyplacefixplus$pose;
    @Unique private float easyplacefixplus$yaw;
    @Unique private float easyplacefixplus$pitch;

    @Inject(method = "sendPosition", at = @At("HEAD"))
    private void easyplacefixplus$aimAhead(CallbackInfo ci) {
        // record the yaw last sent, then swap in the pose to send, if any
        PoseAhead.noteLastSent(yRotLast);
        // Without a pose the packet carries the real rotation and nothing is saved for restore.
        LookSpoof.Pose pose = PoseAhead.forPacket();
        if (pose == null) return;
        LocalPlayer player = (LocalPlayer) (Object) this;
        // A stored pose is what tells the RETURN hook to restore; it stays null when no swap
        // happened.
        this.easyplacefixplus$pose = pose;
        this.easyplacefixplus$yaw = player.getYRot();
        this.easyplacefixplus$pitch = player.getXRot();
        // Swapped at HEAD so the movement packet is built from the pose, not the player's real
        // aim.
        player.setYRot(pose.yaw());
        player.setXRot(pose.pitch());
    }

    @Inject(method = "sendPosition", at = @At("RETURN"))
    private void easyplacefixplus$restoreAim(CallbackInfo ci) {
        // restore the real rotation; report the sent pose only while the player is the camera
        LookSpoof.Pose pose = this.easyplacefixplus$pose;
        if (pose == null) return;
        LocalPlayer player = (LocalPlayer) (Object) this;
        // Restored before anything outside sendPosition can read the pose rotation.
        player.setYRot(this.easyplacefixplus$yaw);
        player.setXRot(this.easyplacefixplus$pitch);
        // Cleared so a later call without a pose leaves the rotation alone.
        this.easyplacefixplus$pose = null;
        if (Minecraft.getInstance().getCameraEntity() == player) {
            // The tick count is passed along with the pose that went out in this packet.
            PoseAhead.packetSent(pose, player.tickCount);
        }
    }
}

package com.meldario.easyplacefixplus.core;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.player.Input;

/**
 * Temporary angle and sneak swaps around a piece of code; the player's
 * original pose is restored afterwards.
 */
@Environment(EnvType.CLIENT)
public final class LookSpoof {
    private LookSpoof() {}

    /**
     * Yaw and pitch are in degrees, as read from the player. sameAs compares exactly, with no
     * tolerance.
     */
    public record Pose(float yaw, float pitch, boolean sneak) {
        public static Pose of(LocalPlayer player) {
            return new Pose(player.getYRot(), player.getXRot(), player.isShiftKeyDown());
        }

        public boolean sameAs(Pose other) {
            return yaw == other.yaw && pitch == other.pitch && sneak == other.sneak;
        }
    }

    /**
     * Local-only swap. Nothing is sent: the body sees the given pose and the
     * original pose is restored afterwards.
     */
    public static <T> T silent(LocalPlayer player, Pose pose, Supplier<T> body) {
        Pose original = Pose.of(player);
        // The previous-tick angles are saved separately because setLocal overwrites them.
        // Restoring them keeps interpolation from jumping to the swapped pose.
        float yawO = player.yRotO;
        float pitchO = player.xRotO;
        setLocal(player, pose);
        try {
            return body.get();
        } finally {
            setLocal(player, original);
            player.yRotO = yawO;
            player.xRotO = pitchO;
        }
    }

    /**
     * A pose that is sent to the server with the matching rotation and sneak
     * packets; the return to the original pose is sent as well.
     */
    public static <T> T announced(LocalPlayer player, Pose pose, Supplier<T> body) {
        Pose original = Pose.of(player);
        // When nothing would change, no packets are sent at all.
        if (pose.sameAs(original)) return body.get();
        float yawO = player.yRotO;
        float pitchO = player.xRotO;
        // The original pose is passed as "from" so only the parts that actually differ are sent.
        announce(player, pose, original);
        try {
            return body.get();
        } finally {
            // The return trip compares against the swapped pose, so it mirrors exactly the packets
            // sent on the way in.
            announce(player, original, pose);
            player.yRotO = yawO;
            player.xRotO = pitchO;
        }
    }

    /** Local pose swap where only a sneak change is sent to the server. */
    public static <T> T sneakOnly(LocalPlayer player, Pose pose, Supplier<T> body) {
        Pose original = Pose.of(player);
        float yawO = player.yRotO;
        float pitchO = player.xRotO;
        setLocal(player, pose);
        // The sneak packet carries the key state that setLocal has just rewritten. It is sent only
        // when the sneak value really flips and a connection exists.
        if (player.connection != null && pose.sneak() != original.sneak()) {
            player.connection.send(new ServerboundPlayerInputPacket(player.input.keyPresses));
        }
        try {
            return body.get();
        } finally {
            setLocal(player, original);
            player.yRotO = yawO;
            player.xRotO = pitchO;
            if (player.connection != null && pose.sneak() != original.sneak()) {
                player.connection.send(new ServerboundPlayerInputPacket(player.input.keyPresses));
            }
        }
    }

    private static void announce(LocalPlayer player, Pose pose, Pose from) {
        setLocal(player, pose);
        // Without a connection the change stays local only.
        if (player.connection == null) return;
        if (pose.sneak() != from.sneak()) {
            player.connection.send(new ServerboundPlayerInputPacket(player.input.keyPresses));
        }
        // The rotation packet also carries the current ground and collision flags, so the
        // server-side movement state is kept as it is.
        if (pose.yaw() != from.yaw() || pose.pitch() != from.pitch()) {
            player.connection.send(new ServerboundMovePlayerPacket.Rot(
                pose.yaw(), pose.pitch(), player.onGround(), player.horizontalCollision));
        }
    }

    private static void setLocal(LocalPlayer player, Pose pose) {
        player.setYRot(pose.yaw());
        player.setXRot(pose.pitch());
        // The previous-tick angles are set equal to the current ones so the swapped pose renders
        // with no interpolation between frames.
        player.yRotO = pose.yaw();
        player.xRotO = pose.pitch();
        player.setShiftKeyDown(pose.sneak());
        // keep the shift key read by the input packet in step with the sneak flag
        var keys = player.input.keyPresses;
        if (keys.shift() != pose.sneak()) {
            player.input.keyPresses = new Input(
                keys.forward(), keys.backward(), keys.left(), keys.right(),
                keys.jump(), pose.sneak(), keys.sprint());
        }
    }
}

package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Hit points a vanilla server accepts ({@link FixConfigs#EP_PLAIN_HITS}): a real right click lands
 * on the clicked block, while Litematica's placement protocol encodes data in a point far off the
 * cell, which a vanilla server rejects.
 */
@Environment(EnvType.CLIENT)
public final class PlainHits {
    /** Slack for points computed on the cell's faces. */
    private static final double EPSILON = 1.0E-6;

    private PlainHits() {}

    /**
     * Null when the option is off or the hit point already lies on the clicked cell; otherwise the
     * same cell and face with the point where the player's look meets that face.
     */
    @Nullable
    public static BlockHitResult sanitize(LocalPlayer player, BlockHitResult hit) {
        if (!FixConfigs.EP_PLAIN_HITS.getBooleanValue() || onCell(hit)) return null;
        BlockPos pos = hit.getBlockPos();
        Direction face = hit.getDirection();
        Vec3 point = spot(player.getEyePosition(1.0F), player.getYRot(), player.getXRot(), pos, face);
        EpDebug.say("луч " + EpDebug.at(pos) + ": точка вне клетки, шлю ванильную точку на грани " + face);
        return new BlockHitResult(point, face, pos, hit.isInside());
    }

    /**
     * Where the look ray from {@code eye} meets the plane of the cell's {@code face}, kept on the
     * face. A ray parallel to the face or pointing away from it gives the face's centre.
     */
    public static Vec3 spot(Vec3 eye, float yaw, float pitch, BlockPos pos, Direction face) {
        Vec3 look = look(yaw, pitch);
        double[] from = {eye.x, eye.y, eye.z};
        double[] dir = {look.x, look.y, look.z};
        int[] cell = {pos.getX(), pos.getY(), pos.getZ()};
        int[] step = {face.getStepX(), face.getStepY(), face.getStepZ()};
        int axis = step[0] != 0 ? 0 : step[1] != 0 ? 1 : 2;
        // Example: face UP of the cell at y 64 lies in the plane y = 65, face DOWN in y = 64.
        double plane = cell[axis] + (step[axis] > 0 ? 1 : 0);
        double t = Math.abs(dir[axis]) < EPSILON ? -1 : (plane - from[axis]) / dir[axis];
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i == axis) {
                out[i] = plane;
            } else {
                out[i] = t > 0 ? Math.max(cell[i], Math.min(cell[i] + 1, from[i] + dir[i] * t)) : cell[i] + 0.5;
            }
        }
        return new Vec3(out[0], out[1], out[2]);
    }

    /** The unit look vector for yaw and pitch in degrees: yaw 0 looks south (+z), pitch 90 down. */
    static Vec3 look(float yaw, float pitch) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        double horizontal = Math.cos(p);
        return new Vec3(Math.sin(y) * horizontal, -Math.sin(p), Math.cos(y) * horizontal);
    }

    private static boolean onCell(BlockHitResult hit) {
        Vec3 point = hit.getLocation();
        BlockPos pos = hit.getBlockPos();
        return within(point.x, pos.getX()) && within(point.y, pos.getY()) && within(point.z, pos.getZ());
    }

    private static boolean within(double value, int cell) {
        return value >= cell - EPSILON && value <= cell + 1 + EPSILON;
    }
}

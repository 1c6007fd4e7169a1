/*
 * Builds a BlockPlaceContext that takes its sneak flag, body yaw and look directions from a given
 * LookSpoof.Pose and a separate head yaw instead of from the player. The static of factories put
 * the pose and head yaw in static fields before calling the private constructor. Overridden
 * getters can run inside the super constructor before the final fields are set, so pose() and
 * headYaw() read those statics while the pose field is still null. Direction ordering comes from
 * the head yaw and the pose pitch, while rotation and horizontal direction use the pose yaw.
 * placementState runs the item's placement-context adjustment and asks BlockItemAccess for the
 * resulting state.
 */
package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Контекст размещения, в котором взгляд, поворот и приседание берутся из заданной позы
 * {@link LookSpoof}, а не у игрока.
 */
@Environment(EnvType.CLIENT)
public final class SimPlaceContext extends BlockPlaceContext {
    /** Поза, трогающая контекст прямо во время {@code super} — там полю ещё не присвоить. */
    @Nullable private static LookSpoof.Pose incoming;
    /**
     * Paired with incoming for the same construction window, and read only while the pose field is
     * still null.
     */
    private static float incomingHead;

    /**
     * Assigned after super returns and null until then, which is how pose() and headYaw()
     * recognise calls made during construction.
     */
    @Nullable private final LookSpoof.Pose pose;
    /** Куда повёрнута голова: именно отсюда растёт веер направлений, тело стоит в позе. */
    private final float headYaw;

    private SimPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack,
                            BlockHitResult hit, LookSpoof.Pose pose, float headYaw) {
        super(level, player, hand, stack, hit);
        this.pose = pose;
        this.headYaw = headYaw;
    }

    /** Голова туда же, куда смотрит тело. */
    public static SimPlaceContext of(Level level, Player player, InteractionHand hand,
                                     ItemStack stack, BlockHitResult hit, LookSpoof.Pose pose) {
        // Uses the body yaw as the head yaw, so getRotation and the direction ordering agree.
        return of(level, player, hand, stack, hit, pose, pose.yaw());
    }

    /** Тело и голова смотрят порознь. */
    public static SimPlaceContext of(Level level, Player player, InteractionHand hand,
                                     ItemStack stack, BlockHitResult hit,
                                     LookSpoof.Pose pose, float headYaw) {
        // Must be set before the constructor runs, so getters called from the super constructor
        // can read it.
        incoming = pose;
        incomingHead = headYaw;
        try {
            return new SimPlaceContext(level, player, hand, stack, hit, pose, headYaw);
        } finally {
            // Cleared in finally, including when construction throws, so the static pose does not
            // outlive this construction.
            incoming = null;
        }
    }

    private LookSpoof.Pose pose() {
        // Falls back to the static copy only during super construction, when the field is still
        // null.
        return pose != null ? pose : incoming;
    }

    private float headYaw() {
        // Checks the pose field rather than headYaw, because an unassigned float field reads 0 and
        // cannot signal that it is unset.
        return pose != null ? headYaw : incomingHead;
    }

    @Override
    public boolean isSecondaryUseActive() {
        // Secondary use follows the pose's sneak flag, not the player's crouch state.
        return pose().sneak();
    }

    @Override
    public float getRotation() {
        return pose().yaw();
    }

    @Override
    public Direction getHorizontalDirection() {
        // Uses the body yaw, unlike the look-direction ordering, which uses the head yaw.
        return Direction.fromYRot(pose().yaw());
    }

    @Override
    public Direction getNearestLookingDirection() {
        return ordered()[0];
    }

    @Override
    public Direction getNearestLookingVerticalDirection() {
        // A pitch of exactly 0 counts as DOWN, matching how ordered picks its vertical direction
        // when the sine is 0.
        return pose().pitch() < 0 ? Direction.UP : Direction.DOWN;
    }

    /**
     * Направления по близости к взгляду; если клетка не заменяется, первой идёт сторона,
     * противоположная грани клика.
     */
    @Override
    public Direction[] getNearestLookingDirections() {
        Direction[] order = ordered();
        // When the clicked block itself is replaced, the plain look order is returned unchanged.
        if (replacingClickedOnBlock()) return order;
        Direction back = getClickedFace().getOpposite();
        int i = 0;
        while (i < order.length && order[i] != back) i++;
        // i is 0 when back is already first. Otherwise the entries before it shift right by one
        // and back goes to the front. Example: the order SOUTH, DOWN, WEST, EAST, UP, NORTH with
        // clicked face UP puts back DOWN at i = 1, giving DOWN, SOUTH, WEST, EAST, UP, NORTH.
        if (i > 0 && i < order.length) {
            System.arraycopy(order, 0, order, 1, i);
            order[0] = back;
        }
        return order;
    }

    /** Шесть направлений по убыванию близости к взгляду головы. */
    private Direction[] ordered() {
        // A negative pitch gives a negative sine and selects UP; zero or positive pitch selects
        // DOWN.
        float pitch = pose().pitch() * Mth.DEG_TO_RAD;
        float dy = Mth.sin(pitch);
        Direction vertical = dy < 0 ? Direction.UP : Direction.DOWN;
        float absDy = Math.abs(dy);

        float horizontal = Mth.cos(pitch);
        // The negated yaw in radians gives the facing vector, with fx as its sine and fz as its
        // cosine. Example: head yaw 0 gives fx 0 and fz 1, so z is SOUTH, x falls to WEST and z is
        // the larger horizontal component.
        float yaw = -headYaw() * Mth.DEG_TO_RAD;
        float fx = Mth.sin(yaw);
        Direction x = fx > 0 ? Direction.EAST : Direction.WEST;
        float fz = Mth.cos(yaw);
        Direction z = fz > 0 ? Direction.SOUTH : Direction.NORTH;
        boolean xFirst = Math.abs(fx) > Math.abs(fz);
        // Horizontal components are scaled by cos(pitch) so they compare on equal terms with the
        // vertical component absDy.
        float absX = Math.abs(fx) * horizontal;
        float absZ = Math.abs(fz) * horizontal;

        // The larger horizontal axis is passed second, which is the order orderFarthest's branches
        // rely on.
        return orderFarthest(vertical, absDy,
                xFirst ? x : z, xFirst ? absX : absZ,
                xFirst ? z : x, xFirst ? absZ : absX);
    }

    /**
     * Ranks three axis directions by their components, assuming v2 is not below v3. It then fills
     * the last three slots with the opposites in reverse, so out[5] is the opposite of out[0].
     * Example: DOWN 0, SOUTH 1, WEST 0 takes the else branch with v3 not above v1, giving SOUTH,
     * DOWN, WEST, EAST, UP, NORTH.
     */
    private static Direction[] orderFarthest(Direction d1, float v1, Direction d2, float v2,
                                             Direction d3, float v3) {
        Direction[] arr = new Direction[3];
        if (v1 > v2) {
            arr[0] = d1;
            arr[1] = d2;
            arr[2] = d3;
        } else {
            // Here d2 leads. d3 outranks the vertical only when strictly larger, so a tie keeps
            // the vertical second.
            if (v3 > v1) {
                arr[0] = d2;
                arr[1] = d3;
                arr[2] = d1;
            } else {
                arr[0] = d2;
                arr[1] = d1;
                arr[2] = d3;
            }
        }
        Direction[] out = new Direction[6];
        for (int i = 0; i < 3; i++) {
            out[i] = arr[i];
            out[5 - i] = arr[i].getOpposite();
        }
        return out;
    }

    /**
     * Состояние, которое получил бы блок при размещении с этим контекстом, или {@code null},
     * если разместить нельзя.
     */
    @Nullable
    public BlockState placementState() {
        // Returns null at once when the context reports that it cannot place.
        if (!canPlace()) return null;
        // A BlockItem may replace the context or return null, and a null yields a null state.
        // Other items use this context unchanged.
        BlockPlaceContext resolved = getItemInHand().getItem() instanceof BlockItem blockItem
                ? blockItem.updatePlacementContext(this) : this;
        return resolved == null ? null
                : BlockItemAccess.placementState(getItemInHand(), resolved);
    }
}

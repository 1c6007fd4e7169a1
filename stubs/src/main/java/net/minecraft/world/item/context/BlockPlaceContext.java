// Stand-in for the host (Minecraft): where and how a block is being placed: the click, the player's
// look and sneak, the held stack, and whether the clicked block itself gets replaced.
package net.minecraft.world.item.context;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;
    private final boolean replaceClicked;

    public BlockPlaceContext(final Player player, final InteractionHand hand, final ItemStack itemStack, final BlockHitResult hitResult) {
        this(player.level(), player, hand, itemStack, hitResult);
    }

    public BlockPlaceContext(final Level level, @Nullable final Player player, final InteractionHand hand, final ItemStack itemStack,
            final BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    public Level getLevel() {
        return this.level;
    }

    @Nullable
    public Player getPlayer() {
        return this.player;
    }

    public ItemStack getItemInHand() {
        return this.itemStack;
    }

    public Direction getClickedFace() {
        return this.hitResult.getDirection();
    }

    public Vec3 getClickLocation() {
        return this.hitResult.getLocation();
    }

    /** The cell the block goes into: the clicked one when it is replaced, else the one in front of the face. */
    public BlockPos getClickedPos() {
        return this.replaceClicked ? this.hitResult.getBlockPos() : this.hitResult.getBlockPos().relative(this.hitResult.getDirection());
    }

    public boolean replacingClickedOnBlock() {
        return this.replaceClicked;
    }

    public boolean canPlace() {
        return this.replaceClicked || this.level.getBlockState(this.getClickedPos()).canBeReplaced(this);
    }

    public boolean isSecondaryUseActive() {
        return this.player != null && this.player.isSecondaryUseActive();
    }

    public float getRotation() {
        return this.player == null ? 0.0F : this.player.getYRot();
    }

    public Direction getHorizontalDirection() {
        return this.player == null ? Direction.NORTH : this.player.getDirection();
    }

    public Direction getNearestLookingDirection() {
        return this.getNearestLookingDirections()[0];
    }

    public Direction getNearestLookingVerticalDirection() {
        return this.player != null && this.player.getXRot() < 0.0F ? Direction.UP : Direction.DOWN;
    }

    /**
     * The six directions, nearest to the look first; when the clicked block stays, the side facing
     * the clicked face goes first.
     */
    public Direction[] getNearestLookingDirections() {
        final Direction[] order = Direction.values().clone();
        if (this.player != null) {
            final Vec3 view = this.player.getViewVector(1.0F);
            Arrays.sort(order, Comparator.comparingDouble(
                    (Direction d) -> d.getStepX() * view.x + d.getStepY() * view.y + d.getStepZ() * view.z).reversed());
        }
        if (!this.replaceClicked) {
            final Direction back = this.getClickedFace().getOpposite();
            int i = 0;
            while (order[i] != back) {
                i++;
            }
            System.arraycopy(order, 0, order, 1, i);
            order[0] = back;
        }
        return order;
    }
}

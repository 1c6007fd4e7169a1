package com.meldario.easyplacefixplus.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds a placement (pose, clicked face and hit point) whose simulated
 * result matches the wanted block state, or the closest one found.
 *
 * Candidates are simulated with SimPlaceContext; a simulation error only
 * discards that candidate.
 */
@Environment(EnvType.CLIENT)
public final class PlaceSolver {
    private PlaceSolver() {}

    public record Plan(
        BlockHitResult hit,
        LookSpoof.Pose pose,
        BlockState expected,
        int matched,
        int total,
        List<Property<?>> missed
    ) {
        /**
         * Perfect means every scored property matched. Properties absent from either state count
         * as matched.
         */
        public boolean perfect() {
            return missed.isEmpty();
        }

        /** Whether one of the missed properties is an orientation property. */
        public boolean misplaced() {
            for (Property<?> missing : missed) if (Controllable.orientation(missing)) return true;
            return false;
        }
    }

    // 22.5-degree yaw steps for blocks with a 16-way rotation
    private static final float[] YAW_16 = new float[16];
    /**
     * One yaw for each horizontal facing. -90 is used in place of 270 to stay in Minecraft's yaw
     * range.
     */
    private static final float[] YAW_4 = {0, 90, 180, -90};
    /**
     * Level first, then straight up and down, then the diagonals.
     */
    private static final float[] PITCH = {0, -90, 90, -45, 45};
    // hit offsets within a face, used when the wanted state depends on where the click lands
    private static final double[] SPOT = {0.25, 0.75};
    // maximum number of simulated candidates per solve
    private static final int BUDGET = 4096;

    static {
        // Example: i = 3 gives 67.5 degrees.
        for (int i = 0; i < 16; i++) YAW_16[i] = i * 22.5f;
    }

    @Nullable public static Plan solve(
        ClientLevel level, LocalPlayer player, InteractionHand hand, ItemStack stack,
        BlockPos target, BlockState wanted, @Nullable BlockHitResult seed
    ) {
        // The held item has to be the wanted block's own item, otherwise no simulation could
        // produce that block.
        if (!(stack.getItem() instanceof BlockItem) || wanted.getBlock().asItem() != stack.getItem()) return null;
        List<Property<?>> props = Controllable.scored(wanted);
        // A block with no controllable property has nothing to solve.
        if (props.isEmpty()) return null;
        List<Anchor> anchors = anchors(level, target, seed);
        if (anchors.isEmpty()) return null;

        // One-element arrays let the lambda below update the best plan and the count of spent
        // simulations across poses.
        Plan[] best = new Plan[1];// best = most properties matched
        int[] spent = new int[1];
        for (LookSpoof.Pose pose : poses(player, wanted)) {
            // Each pose is simulated under a silent swap, so nothing reaches the server while
            // searching.
            Plan perfect = LookSpoof.silent(player, pose, () -> sweep(level, player, hand, stack, target, wanted, props, anchors, pose, best, spent));
            if (perfect != null) return perfect;
            // A sweep stops after the budget is passed, so the pose loop ends too and the best
            // plan so far is returned.
            if (spent[0] > BUDGET) break;// budget used up
        }
        return best[0];
    }

    /**
     * Re-checks one placement under the given pose with the same scoring as
     * solve. Null when it no longer produces the wanted block.
     */
    @Nullable public static Plan attempt(
        ClientLevel level, LocalPlayer player, InteractionHand hand, ItemStack stack,
        BlockPos target, BlockState wanted, BlockHitResult hit, LookSpoof.Pose pose
    ) {
        if (!(stack.getItem() instanceof BlockItem) || wanted.getBlock().asItem() != stack.getItem()) return null;
        List<Property<?>> props = Controllable.scored(wanted);
        if (props.isEmpty()) return null;
        return LookSpoof.silent(player, pose, () -> evaluate(level, player, hand, stack, target, wanted, props, hit, pose));
    }

    @Nullable private static Plan sweep(
        ClientLevel level, LocalPlayer player, InteractionHand hand, ItemStack stack,
        BlockPos target, BlockState wanted, List<Property<?>> props, List<Anchor> anchors,
        LookSpoof.Pose pose, Plan[] best, int[] spent
    ) {
        for (Anchor anchor : anchors) {
            // Clicking an anchor that reacts to right-click would use it instead of placing, so
            // those anchors are skipped unless the pose sneaks.
            if (anchor.mustSneak && !pose.sneak()) continue;// clicking this anchor needs sneaking
            for (Vec3 spot : anchor.spots(wanted)) {
                if (++spent[0] > BUDGET) return null;// caller returns best
                BlockHitResult hit = new BlockHitResult(spot, anchor.face, anchor.pos, false);
                Plan plan = evaluate(level, player, hand, stack, target, wanted, props, hit, pose);
                if (plan == null) continue;
                if (plan.perfect()) return plan;
                // A strictly greater score is required, so among equal scores the earliest
                // candidate, in pose and anchor order, is kept.
                if (best[0] == null || plan.matched() > best[0].matched()) best[0] = plan;
            }
        }
        return null;
    }

    /** Simulates one candidate; returns the scored plan or null when it cannot materialise the wanted block. */
    @Nullable private static Plan evaluate(
        ClientLevel level, LocalPlayer player, InteractionHand hand, ItemStack stack,
        BlockPos target, BlockState wanted, List<Property<?>> props,
        BlockHitResult hit, LookSpoof.Pose pose
    ) {
        SimPlaceContext context = SimPlaceContext.of(level, player, hand, stack, hit, pose);
        // the placement must land in the target cell
        if (!context.getClickedPos().equals(target)) return null;
        BlockState state;
        try {
            state = context.placementState();
            // rails take their settled shape at the target
            state = state == null ? null : Rails.settle(level, target, state);
        } catch (RuntimeException | LinkageError e) {
            return null;// simulation error => candidate unusable
        }
        if (state == null || !state.is(wanted.getBlock())) return null;

        List<Property<?>> missed = new ArrayList<>();
        // The matched count is the scored total minus the misses. Example: 3 props with 1 miss
        // gives matched 2.
        for (Property<?> p : props) if (!sameValue(state, wanted, p)) missed.add(p);
        return new Plan(hit, pose, state, props.size() - missed.size(), props.size(), missed);
    }

    // a property missing on either side counts as matching
    private static <T extends Comparable<T>> boolean sameValue(BlockState a, BlockState b, Property<T> p) {
        return !a.hasProperty(p) || !b.hasProperty(p) || a.getValue(p).equals(b.getValue(p));
    }

    private record Anchor(BlockPos pos, Direction face, boolean mustSneak, boolean seed) {
        // hit points on the anchor's face: a 2x2 grid when the hit position matters, otherwise one
        List<Vec3> spots(BlockState wanted) {
            List<Vec3> out = new ArrayList<>();
            // Four hit points for blocks with a half, slab type, door half or hinge, and one point
            // otherwise.
            boolean fine = needsFineHit(wanted);
            int count = fine ? SPOT.length : 1;
            for (int a = 0; a < count; a++) for (int b = 0; b < count; b++)
                out.add(spot(SPOT[a], SPOT[b]));
            return out;
        }

        Vec3 spot(double a, double b) {
            double x = pos.getX(), y = pos.getY(), z = pos.getZ();
            return switch (face.getAxis()) {
                // The two values map onto the two axes in the face's plane, and the face's own
                // coordinate sits on the block edge (+1 for the positive side). Example: UP at
                // (0,0,0) with 0.25, 0.75 gives (0.25, 1, 0.75).
                case Y -> new Vec3(x + a, y + (face == Direction.UP ? 1 : 0), z + b);
                case X -> new Vec3(x + (face == Direction.EAST ? 1 : 0), y + a, z + b);
                case Z -> new Vec3(x + a, y + b, z + (face == Direction.SOUTH ? 1 : 0));
            };
        }
    }

    /** Whether the wanted state depends on where on the face the click lands. */
    private static boolean needsFineHit(BlockState wanted) {
        return wanted.hasProperty(BlockStateProperties.HALF)
            || wanted.hasProperty(BlockStateProperties.SLAB_TYPE)
            || wanted.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || wanted.hasProperty(BlockStateProperties.DOOR_HINGE);
    }

    private static List<Anchor> anchors(ClientLevel level, BlockPos target, @Nullable BlockHitResult seed) {
        List<Anchor> out = new ArrayList<>();
        BlockState here = level.getBlockState(target);
        // faces of the non-air neighbours that touch the target
        Direction[] order = Direction.values();
        for (Direction side : order) {
            BlockPos neighbour = target.relative(side);
            BlockState state = level.getBlockState(neighbour);
            // Air has no face to click, so it gives no anchor.
            if (state.isAir()) continue;
            // The clicked face is the neighbour's side that faces the target.
            Direction face = side.getOpposite();
            boolean isSeed = seed != null && seed.getBlockPos().equals(neighbour) && seed.getDirection() == face;
            out.add(new Anchor(neighbour, face, Interactive.eatsRightClick(level, neighbour, state), isSeed));
        }
        // the faces of the target cell itself
        for (Direction face : order) {
            boolean isSeed = seed != null && seed.getBlockPos().equals(target) && seed.getDirection() == face;
            // The target's own faces are always added, covering a replaceable block there, such as
            // grass or water.
            out.add(new Anchor(target, face, Interactive.eatsRightClick(level, target, here), isSeed));
        }
        // seed first, then anchors that need no sneaking, then neighbours before the target cell
        out.sort(Comparator.comparing((Anchor a) -> a.seed ? 0 : 1)
            .thenComparing(a -> a.mustSneak ? 1 : 0)
            .thenComparing(a -> a.pos.equals(target) ? 1 : 0));
        return out;
    }

    // pose candidates: the current pose first, then ordered by sneak change, pitch distance and yaw distance
    private static List<LookSpoof.Pose> poses(LocalPlayer player, BlockState wanted) {
        float yawNow = player.getYRot(), pitchNow = player.getXRot();
        boolean sneakNow = player.isShiftKeyDown();

        List<LookSpoof.Pose> out = new ArrayList<>();
        out.add(new LookSpoof.Pose(yawNow, pitchNow, sneakNow));
        // without turning only the sneak state can change
        if (!Pacing.mayTurn()) {
            out.add(new LookSpoof.Pose(yawNow, pitchNow, !sneakNow));
            return out;
        }

        // Only 16-way rotation needs the fine yaw steps. Everything else uses the four cardinals:
        // 4 yaws times 5 pitches times 2 sneak values gives 40 poses.
        float[] yaws = wanted.hasProperty(BlockStateProperties.ROTATION_16) ? YAW_16 : YAW_4;
        // Blocks without a vertical orientation keep the current pitch, which cuts the pose count
        // by five times.
        float[] pitches = needsPitch(wanted) ? PITCH : new float[] {pitchNow};
        for (float yaw : yaws) for (float pitch : pitches) {
            out.add(new LookSpoof.Pose(yaw, pitch, sneakNow));
            out.add(new LookSpoof.Pose(yaw, pitch, !sneakNow));
        }
        // The sort is stable and the current pose sorts with distance 0, so it stays ahead of its
        // duplicates and is tried first.
        out.sort(Comparator.comparingDouble((LookSpoof.Pose p) -> p.sneak() == sneakNow ? 0 : 1)
            .thenComparingDouble(p -> Math.abs(wrap(p.pitch() - pitchNow)))
            .thenComparingDouble(p -> Math.abs(wrap(p.yaw() - yawNow))));
        return out;
    }

    // so no-pitch blocks never pay for a pitch sweep
    private static boolean needsPitch(BlockState wanted) {
        return wanted.hasProperty(BlockStateProperties.FACING)
            || wanted.hasProperty(BlockStateProperties.FACING_HOPPER)
            || wanted.hasProperty(BlockStateProperties.ATTACH_FACE)
            || wanted.hasProperty(BlockStateProperties.VERTICAL_DIRECTION)
            || wanted.hasProperty(BlockStateProperties.ORIENTATION)
            || wanted.hasProperty(BlockStateProperties.AXIS)
            || wanted.hasProperty(BlockStateProperties.BELL_ATTACHMENT)
            || wanted.hasProperty(BlockStateProperties.HANGING);
    }

    private static double wrap(double degrees) {
        // Java's % keeps the sign of its input, so results lie in (-360, 360) and are then folded
        // into [-180, 180]. Example: 270 becomes -90.
        double m = degrees % 360.0;
        if (m > 180.0) m -= 360.0;
        if (m < -180.0) m += 360.0;
        return m;
    }
}

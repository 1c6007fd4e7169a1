// Stand-in for the host (Litematica): ray traces through the schematic world and the client world.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.position.LayerRange;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class RayTraceUtils {
    /** A trace's hit and the world it is in. */
    public static class RayTraceWrapper {
        public enum HitType {
            SCHEMATIC_BLOCK,
            VANILLA_BLOCK
        }

        private final HitType type;
        private final BlockHitResult hit;

        public RayTraceWrapper(final HitType type, final BlockHitResult hit) {
            this.type = type;
            this.hit = hit;
        }

        public HitType getHitType() {
            return this.type;
        }

        public BlockHitResult getBlockHitResult() {
            return this.hit;
        }
    }

    /** The nearer of the first schematic block (within the render layers, winning a tie) and the first client block; null when neither is hit. */
    @Nullable
    public static RayTraceWrapper getGenericTrace(final Level worldClient, final Entity entity, final double range) {
        return getGenericTrace(worldClient, entity, range, true, false, true);
    }

    /**
     * The nearer of the first schematic hit and the first client hit; respectRange skips schematic
     * cells outside the render layers, targetFluids stops at fluids too, schematicWinsTies gives an
     * equally near hit to the schematic.
     */
    @Nullable
    public static RayTraceWrapper getGenericTrace(final Level worldClient, final Entity entity, final double range,
            final boolean respectRange, final boolean targetFluids, final boolean schematicWinsTies) {
        final Vec3 from = entity.getEyePosition(1.0F);
        final Vec3 to = from.add(entity.getViewVector(1.0F).scale(range));
        final BlockHitResult vanilla = vanillaTrace(worldClient, entity, from, to, targetFluids);
        final List<BlockHitResult> schematic = schematicHits(from, to, respectRange, targetFluids);
        if (!schematic.isEmpty()) {
            final double schematicDist = schematic.get(0).getLocation().distanceToSqr(from);
            final double vanillaDist = vanilla == null ? Double.MAX_VALUE : vanilla.getLocation().distanceToSqr(from);
            if (schematicDist < vanillaDist || (schematicWinsTies && schematicDist == vanillaDist)) {
                return new RayTraceWrapper(RayTraceWrapper.HitType.SCHEMATIC_BLOCK, schematic.get(0));
            }
        }
        return vanilla == null ? null : new RayTraceWrapper(RayTraceWrapper.HitType.VANILLA_BLOCK, vanilla);
    }

    /**
     * The furthest schematic block (within the render layers) the ray reaches before (or at) the
     * first client block; else the client block; null when neither is hit.
     */
    @Nullable
    public static RayTraceWrapper getFurthestSchematicWorldTraceBeforeVanilla(final Level worldClient, final Entity entity, final double range) {
        final Vec3 from = entity.getEyePosition(1.0F);
        final Vec3 to = from.add(entity.getViewVector(1.0F).scale(range));
        final BlockHitResult vanilla = vanillaTrace(worldClient, entity, from, to, false);
        final double limit = vanilla == null ? Double.MAX_VALUE : vanilla.getLocation().distanceToSqr(from);
        BlockHitResult furthest = null;
        for (final BlockHitResult hit : schematicHits(from, to, true, false)) {
            if (hit.getLocation().distanceToSqr(from) <= limit) {
                furthest = hit;
            }
        }
        if (furthest != null) {
            return new RayTraceWrapper(RayTraceWrapper.HitType.SCHEMATIC_BLOCK, furthest);
        }
        return vanilla == null ? null : new RayTraceWrapper(RayTraceWrapper.HitType.VANILLA_BLOCK, vanilla);
    }

    @Nullable
    private static BlockHitResult vanillaTrace(final Level world, final Entity entity, final Vec3 from, final Vec3 to, final boolean fluids) {
        final BlockHitResult hit = world.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, entity));
        return hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** The schematic blocks whose shape the ray hits, nearest first. */
    private static List<BlockHitResult> schematicHits(final Vec3 from, final Vec3 to, final boolean respectRange, final boolean fluids) {
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        final LayerRange range = DataManager.getRenderLayerRange();
        final List<BlockHitResult> hits = new ArrayList<>();
        for (final BlockPos pos : cellsAlong(from, to)) {
            final BlockState state = world.getBlockState(pos);
            if (state.isAir() || (respectRange && !range.isPositionWithinRange(pos.getX(), pos.getY(), pos.getZ()))) {
                continue;
            }
            final VoxelShape shape = fluids && !state.getFluidState().isEmpty() ? Shapes.block() : state.getShape(world, pos);
            final BlockHitResult hit = shape.isEmpty() ? null : shape.clip(from, to, pos);
            if (hit != null) {
                hits.add(hit);
            }
        }
        return hits;
    }

    /** The cells the segment passes through, in order (a grid walk from one cell boundary to the next). */
    private static List<BlockPos> cellsAlong(final Vec3 from, final Vec3 to) {
        final double[] start = {from.x, from.y, from.z};
        final double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        final int[] cell = new int[3];
        final int[] step = new int[3];
        final double[] tDelta = new double[3];
        final double[] tMax = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : -1;
            tDelta[axis] = delta[axis] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta[axis]);
            final double toBoundary = delta[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            tMax[axis] = delta[axis] == 0 ? Double.MAX_VALUE : toBoundary * tDelta[axis];
        }
        final List<BlockPos> cells = new ArrayList<>();
        while (true) {
            cells.add(new BlockPos(cell[0], cell[1], cell[2]));
            final int axis = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            if (tMax[axis] > 1.0) {
                return cells;
            }
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
    }
}

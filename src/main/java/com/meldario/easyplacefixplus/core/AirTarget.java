package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.position.LayerRange;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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

/**
 * Finds a schematic position along the crosshair ray that can be placed through air: a missing
 * schematic block within reach whose own shape the ray does not strike.
 */
@Environment(EnvType.CLIENT)
public final class AirTarget
{
    /** Ray-walk step: finer than a block so no cell the ray touches is jumped over. */
    private static final double STEP = 0.05;

    private AirTarget()
    {
    }

    /**
     * @param furthest take the furthest candidate along the ray instead of the nearest one
     */
    @Nullable
    public static BlockHitResult find(Level world, Entity player, double range, boolean furthest)
    {
        // Nothing is searched unless easy place is active, so callers treat null as "no air
        // target" in every case.
        if (!EasyPlaceModule.isActive())
        {
            return null;
        }

        WorldSchematic schematicWorld = schematicWorld();

        if (schematicWorld == null)
        {
            return null;
        }

        Vec3 cameraPos = player.getEyePosition(1.0F);
        Vec3 rayEnd = cameraPos.add(player.getViewVector(1.0F).scale(range));
        // Candidates behind the first block outline on the ray are skipped.
        double solidRangeSq = solidLimit(world, player, cameraPos, rayEnd);
        LayerRange layerRange = DataManager.getRenderLayerRange();
        BlockHitResult target = null;
        double targetDistSq = -1;

        for (BlockPos pos : walk(cameraPos, rayEnd))
        {
            // Where the ray enters this cell's full cube.
            BlockHitResult cubeHit = Shapes.block().clip(cameraPos, rayEnd, pos);

            if (cubeHit == null)
            {
                continue;
            }

            double distSq = cubeHit.getLocation().distanceToSqr(cameraPos);

            // Cells whose entry point lies past the first real block are dropped, as are cells
            // outside the visible render layers.
            if (distSq > solidRangeSq || !layerRange.isPositionWithinRange(pos))
            {
                continue;
            }

            BlockState wantedState = schematicWorld.getBlockState(pos);
            BlockState worldState = world.getBlockState(pos);

            // A cell qualifies only when the world block differs from the schematic, can be
            // replaced, is not hidden by either ghost filter, has an item to place, and the ray
            // misses the wanted shape itself; a ray that hits the shape is left to normal
            // targeting.
            if (!wantedState.isAir() &&
                    worldState != wantedState &&
                    worldState.canBeReplaced() &&
                    !HudGhosts.hidden(pos) &&
                    !GhostSupport.hidden(pos) &&
                    SchematicTarget.hasItem(schematicWorld, pos, wantedState) &&
                    !aimable(wantedState, schematicWorld, pos, cameraPos, rayEnd))
            {
                // The first match always becomes the target; in furthest mode later matches
                // replace it only when further away.
                if (target == null || (furthest ? distSq > targetDistSq : distSq < targetDistSq))
                {
                    target = cubeHit;
                    targetDistSq = distSq;
                }

                // Cells come in ray order, so the first match is already the nearest and the walk
                // can stop.
                if (!furthest)
                {
                    break;
                }
            }
        }

        return target;
    }

    /** Whether the ray strikes the state's own shape at this position. */
    private static boolean aimable(BlockState state, WorldSchematic schematicWorld, BlockPos pos,
                                   Vec3 from, Vec3 to)
    {
        VoxelShape shape = state.getShape(schematicWorld, pos);

        // An empty shape is never aimable, so air-like schematic blocks always fall through to the
        // air placement path.
        return !shape.isEmpty() && shape.clip(from, to, pos) != null;
    }

    /**
     * Squared distance to the first block outline hit along the ray (fluids ignored), or
     * {@link Double#MAX_VALUE} when no block is hit.
     */
    private static double solidLimit(Level world, Entity player, Vec3 from, Vec3 to)
    {
        HitResult hit = world.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));

        return hit != null && hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().distanceToSqr(from)
                : Double.MAX_VALUE;
    }

    /** The ray's cells in order, each consecutive cell listed once. */
    private static List<BlockPos> walk(Vec3 from, Vec3 to)
    {
        List<BlockPos> cells = new ArrayList<>();
        double length = from.distanceTo(to);
        @Nullable BlockPos last = null;

        // With STEP 0.05 and a 5-block range this samples about 101 points; the end point can be
        // missed by less than one step.
        for (double t = 0.0; t <= length; t += STEP)
        {
            // A zero-length ray would divide by zero, so it samples only the start cell.
            BlockPos pos = BlockPos.containing(from.lerp(to, length == 0 ? 0 : t / length));

            // Only consecutive duplicates are dropped; the walk never revisits a cell, so the list
            // holds each cell once.
            if (!pos.equals(last))
            {
                cells.add(pos);
                last = pos;
            }
        }

        return cells;
    }

    @Nullable
    private static WorldSchematic schematicWorld()
    {
        // Both runtime errors and linkage errors from Litematica become null, treated the same as
        // no loaded schematic.
        try
        {
            return SchematicWorldHandler.getSchematicWorld();
        }
        catch (RuntimeException | LinkageError ignored)
        {
            return null;
        }
    }
}

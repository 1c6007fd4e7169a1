package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * Rails: the shape a rail ends up with is decided by the rails around it once it is placed, not
 * by the click alone.
 */
@Environment(EnvType.CLIENT)
public final class Rails {
    /**
     * Only the four horizontal sides are checked. Rails link to a neighbour on the same level or a
     * step up or down, never to a rail straight above or below.
     */
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    /** A rail looks for a partner on its own level first, then one up, then one down. */
    private static final int[] HEIGHTS = {0, 1, -1};

    private Rails() {}

    /**
     * Either shape property makes a block a rail: the full one that allows curves, or the
     * straight-only one.
     */
    public static boolean is(BlockState state) {
        return state.hasProperty(BlockStateProperties.RAIL_SHAPE)
                || state.hasProperty(BlockStateProperties.RAIL_SHAPE_STRAIGHT);
    }

    /** The world holds the wanted rail in another shape, and nothing else differs. */
    public static boolean onlyShapeDiffers(BlockState wanted, BlockState world) {
        // The world block must be the same block as the wanted one. Any other block, or no rail at
        // all, is more than a shape difference.
        if (!is(wanted) || !world.is(wanted.getBlock())) return false;
        EnumProperty<RailShape> shape = shape(wanted);
        RailShape want = wanted.getValue(shape);
        // This is false when the shapes already match. Otherwise, copying the wanted shape onto
        // the world state must give exactly the wanted state, so every other property already
        // agrees.
        return world.getValue(shape) != want && world.setValue(shape, want).equals(wanted);
    }

    /** A schematic rail next to the cell (level, one up or one down) is not placed in the world yet. */
    public static boolean mayImprove(ClientLevel level, WorldSchematic schematic, BlockPos pos) {
        // This checks twelve cells, four sides at three heights, and returns true at the first
        // schematic rail still missing in the world.
        for (Direction side : SIDES) {
            for (int dy : HEIGHTS) {
                BlockPos at = pos.offset(side.getStepX(), dy, side.getStepZ());
                if (is(schematic.getBlockState(at)) && !is(level.getBlockState(at))) return true;
            }
        }
        return false;
    }

    /**
     * The state a rail placed at {@code pos} settles into once it links up with the rails around
     * it; the level is only read. A rail without partners keeps its placed shape.
     */
    public static BlockState settle(ClientLevel level, BlockPos pos, BlockState state) {
        // Non-rails come back unchanged, so callers may pass any state.
        if (!is(state)) return state;
        EnumProperty<RailShape> property = shape(state);
        // Only a rail with the full shape property may take a corner. Straight-only rails never
        // get a curved value.
        boolean curves = state.hasProperty(BlockStateProperties.RAIL_SHAPE);
        boolean n = joins(level, pos, Direction.NORTH);
        boolean s = joins(level, pos, Direction.SOUTH);
        boolean w = joins(level, pos, Direction.WEST);
        boolean e = joins(level, pos, Direction.EAST);
        boolean ns = n || s;
        boolean ew = w || e;
        // The placed shape is kept when there are no partners, and when a straight-only rail has
        // partners on both axes.
        RailShape shape = state.getValue(property);
        // Partners on one axis only decide the axis, whichever end they are on.
        if (ns && !ew) {
            shape = RailShape.NORTH_SOUTH;
        } else if (ew && !ns) {
            shape = RailShape.EAST_WEST;
        } else if (ns && curves) {
            // Partners on both axes: a rail that can curve takes the first corner it can make.
            shape = s && e ? RailShape.SOUTH_EAST : s && w ? RailShape.SOUTH_WEST
                    : n && e ? RailShape.NORTH_EAST : RailShape.NORTH_WEST;
        }
        // A straight rail climbs towards a rail one block up at either end.
        if (shape == RailShape.NORTH_SOUTH) {
            if (railAt(level, pos.relative(Direction.NORTH).above())) shape = RailShape.ASCENDING_NORTH;
            // South is checked after north, so with raised rails at both ends the rail ascends
            // south.
            if (railAt(level, pos.relative(Direction.SOUTH).above())) shape = RailShape.ASCENDING_SOUTH;
        } else if (shape == RailShape.EAST_WEST) {
            if (railAt(level, pos.relative(Direction.EAST).above())) shape = RailShape.ASCENDING_EAST;
            // West is checked after east, so with raised rails at both ends the rail ascends west.
            if (railAt(level, pos.relative(Direction.WEST).above())) shape = RailShape.ASCENDING_WEST;
        }
        // Curved values are only chosen when the property allows them, so the value always fits
        // the property.
        return state.setValue(property, shape);
    }

    /**
     * The state must be a rail. For any other state the straight property is returned, and reading
     * it would fail.
     */
    private static EnumProperty<RailShape> shape(BlockState state) {
        return state.hasProperty(BlockStateProperties.RAIL_SHAPE)
                ? BlockStateProperties.RAIL_SHAPE : BlockStateProperties.RAIL_SHAPE_STRAIGHT;
    }

    private static boolean railAt(ClientLevel level, BlockPos pos) {
        return is(level.getBlockState(pos));
    }

    /** The rail beside {@code pos} on that side, if any, would link up with a rail at {@code pos}. */
    private static boolean joins(ClientLevel level, BlockPos pos, Direction side) {
        // Only the first rail found in the column counts, in the order level, up, down. If a level
        // rail is closed, a rail one down is never consulted.
        for (int dy : HEIGHTS) {
            BlockPos at = pos.offset(side.getStepX(), dy, side.getStepZ());
            BlockState there = level.getBlockState(at);
            if (is(there)) return open(level, at, there, pos);
        }
        return false;
    }

    /**
     * The rail at {@code at} already points at {@code toward}, or one of its ends is loose (no rail
     * there pointing back), so it can still turn to {@code toward}.
     */
    private static boolean open(ClientLevel level, BlockPos at, BlockState rail, BlockPos toward) {
        List<BlockPos> ends = ends(at, rail.getValue(shape(rail)));
        for (BlockPos end : ends) {
            // First pass: an end already in the column of toward counts at any height, which
            // covers slopes.
            if (sameColumn(end, toward)) return true;
        }
        for (BlockPos end : ends) {
            // Second pass: an end with no rail pointing back is loose, so the rail can still turn.
            if (!pointsBack(level, end, at)) return true;
        }
        // Both ends are held by rails that point back, so this rail will not turn toward the new
        // one.
        return false;
    }

    /** A rail at the column of {@code end} (level, one up or one down) has an end at {@code from}. */
    private static boolean pointsBack(ClientLevel level, BlockPos end, BlockPos from) {
        for (int dy : HEIGHTS) {
            BlockPos at = end.offset(0, dy, 0);
            BlockState there = level.getBlockState(at);
            if (!is(there)) continue;
            for (BlockPos other : ends(at, there.getValue(shape(there)))) {
                if (sameColumn(other, from)) return true;
            }
            // The first rail found in the column decides. A rail further up or down is not
            // consulted.
            return false;
        }
        return false;
    }

    /** The two cells a rail of this shape leads to; a slope's upper end is one block up. */
    private static List<BlockPos> ends(BlockPos pos, RailShape shape) {
        BlockPos north = pos.relative(Direction.NORTH);
        BlockPos south = pos.relative(Direction.SOUTH);
        BlockPos west = pos.relative(Direction.WEST);
        BlockPos east = pos.relative(Direction.EAST);
        // The switch covers every rail shape. For example, ASCENDING_EAST at (0,0,0) leads to
        // (-1,0,0) and (1,1,0).
        return switch (shape) {
            case NORTH_SOUTH -> List.of(north, south);
            case EAST_WEST -> List.of(west, east);
            case ASCENDING_EAST -> List.of(west, east.above());
            case ASCENDING_WEST -> List.of(west.above(), east);
            case ASCENDING_NORTH -> List.of(north.above(), south);
            case ASCENDING_SOUTH -> List.of(north, south.above());
            case SOUTH_EAST -> List.of(south, east);
            case SOUTH_WEST -> List.of(south, west);
            case NORTH_WEST -> List.of(north, west);
            case NORTH_EAST -> List.of(north, east);
        };
    }

    /**
     * Height is ignored, so a slope's raised end still matches a rail one level off.
     */
    private static boolean sameColumn(BlockPos a, BlockPos b) {
        return a.getX() == b.getX() && a.getZ() == b.getZ();
    }
}

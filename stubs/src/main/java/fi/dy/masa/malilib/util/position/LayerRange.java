// Stand-in for the host (malilib): the render layer range (mode, axis, layers).
package fi.dy.masa.malilib.util.position;

import fi.dy.masa.malilib.util.LayerMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Tests block positions and boxes against the shown layers along one axis, each mode mapped to an
 * inclusive min and max by layerMin and layerMax. This stub has setters only for the mode, the
 * single layer and the above layer, so the axis stays Y and the below layer and range bounds stay
 * 0, while malilib's LayerRange can change all of them.
 */
public class LayerRange {
    private LayerMode layerMode = LayerMode.ALL;
    private Direction.Axis axis = Direction.Axis.Y;
    private int layerSingle;
    private int layerAbove;
    private int layerBelow;
    private int layerRangeMin;
    private int layerRangeMax;

    public LayerMode getLayerMode() {
        return this.layerMode;
    }

    public void setLayerMode(final LayerMode layerMode) {
        this.layerMode = layerMode;
    }

    public Direction.Axis getAxis() {
        return this.axis;
    }

    public int getLayerSingle() {
        return this.layerSingle;
    }

    public void setLayerSingle(final int layer) {
        this.layerSingle = layer;
    }

    public int getLayerAbove() {
        return this.layerAbove;
    }

    public void setLayerAbove(final int layer) {
        this.layerAbove = layer;
    }

    public int getLayerBelow() {
        return this.layerBelow;
    }

    public int getLayerRangeMin() {
        return this.layerRangeMin;
    }

    public int getLayerRangeMax() {
        return this.layerRangeMax;
    }

    /** The lowest layer shown along the axis. */
    private int layerMin() {
        return switch (this.layerMode) {
            case ALL, ALL_BELOW -> Integer.MIN_VALUE;
            case SINGLE_LAYER -> this.layerSingle;
            case ALL_ABOVE -> this.layerAbove;
            case LAYER_RANGE -> this.layerRangeMin;
        };
    }

    /** The highest layer shown along the axis. */
    private int layerMax() {
        return switch (this.layerMode) {
            case ALL, ALL_ABOVE -> Integer.MAX_VALUE;
            case SINGLE_LAYER -> this.layerSingle;
            case ALL_BELOW -> this.layerBelow;
            case LAYER_RANGE -> this.layerRangeMax;
        };
    }

    private int coordinate(final int x, final int y, final int z) {
        return switch (this.axis) {
            case X -> x;
            case Y -> y;
            case Z -> z;
        };
    }

    public boolean isPositionWithinRange(final int x, final int y, final int z) {
        final int value = this.coordinate(x, y, z);
        return value >= this.layerMin() && value <= this.layerMax();
    }

    public boolean isPositionWithinRange(final BlockPos pos) {
        return this.isPositionWithinRange(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Whether any layer of the inclusive box is shown. */
    public boolean intersectsBox(final int minX, final int minY, final int minZ, final int maxX, final int maxY, final int maxZ) {
        final int low = this.coordinate(minX, minY, minZ);
        final int high = this.coordinate(maxX, maxY, maxZ);
        return high >= this.layerMin() && low <= this.layerMax();
    }

    /** The part of the box within the shown layers, or null when none of it is. */
    @Nullable
    public IntBoundingBox getClampedRenderBoundingBox(final IntBoundingBox box) {
        if (!this.intersectsBox(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            return null;
        }

        final int min = this.layerMin();
        final int max = this.layerMax();

        return switch (this.axis) {
            case X -> new IntBoundingBox(Math.max(box.minX(), min), box.minY(), box.minZ(), Math.min(box.maxX(), max), box.maxY(), box.maxZ());
            case Y -> new IntBoundingBox(box.minX(), Math.max(box.minY(), min), box.minZ(), box.maxX(), Math.min(box.maxY(), max), box.maxZ());
            case Z -> new IntBoundingBox(box.minX(), box.minY(), Math.max(box.minZ(), min), box.maxX(), box.maxY(), Math.min(box.maxZ(), max));
        };
    }
}

// Stand-in for the host (Minecraft): an axis-aligned box, with ray clipping.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public class AABB {
    private static final double EPSILON = 1.0E-7;

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** The unit cube of a block. */
    public AABB(final BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(final Vec3 a, final Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB inflate(final double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB move(final double dx, final double dy, final double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(final BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }

    public boolean intersects(final AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Where the segment from-to first enters this box, if it does. */
    public Optional<Vec3> clip(final Vec3 from, final Vec3 to) {
        final Hit hit = hit(this, from, to, 1.0);
        return hit == null ? Optional.empty() : Optional.of(hit.point(from, to));
    }

    /** The first entry of the segment into any of the boxes, as a hit on the block at pos. */
    @Nullable
    public static BlockHitResult clip(final Iterable<AABB> boxes, final Vec3 from, final Vec3 to, final BlockPos pos) {
        Hit best = null;
        for (final AABB box : boxes) {
            final Hit hit = hit(box.move(pos), from, to, best == null ? 1.0 : best.t());
            if (hit != null) {
                best = hit;
            }
        }
        return best == null ? null : new BlockHitResult(best.point(from, to), best.face(), pos, false);
    }

    private record Hit(double t, Direction face) {
        Vec3 point(final Vec3 from, final Vec3 to) {
            return from.lerp(to, t);
        }
    }

    /** Checks the six faces the segment can enter through; only hits before maxT count. */
    @Nullable
    private static Hit hit(final AABB box, final Vec3 from, final Vec3 to, final double maxT) {
        final double dx = to.x - from.x;
        final double dy = to.y - from.y;
        final double dz = to.z - from.z;
        Hit best = null;
        double limit = maxT;
        final double[][] planes = {
            {dx, box.minX, from.x}, {-dx, -box.maxX, -from.x},
            {dy, box.minY, from.y}, {-dy, -box.maxY, -from.y},
            {dz, box.minZ, from.z}, {-dz, -box.maxZ, -from.z},
        };
        final Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        for (int i = 0; i < 6; i++) {
            final double step = planes[i][0];
            if (step <= EPSILON) {
                continue;
            }
            final double t = (planes[i][1] - planes[i][2]) / step;
            if (t < 0.0 || t > limit) {
                continue;
            }
            final double x = from.x + dx * t;
            final double y = from.y + dy * t;
            final double z = from.z + dz * t;
            final boolean inside = switch (faces[i].getAxis()) {
                case X -> between(y, box.minY, box.maxY) && between(z, box.minZ, box.maxZ);
                case Y -> between(x, box.minX, box.maxX) && between(z, box.minZ, box.maxZ);
                case Z -> between(x, box.minX, box.maxX) && between(y, box.minY, box.maxY);
            };
            if (inside) {
                best = new Hit(t, faces[i]);
                limit = t;
            }
        }
        return best;
    }

    private static boolean between(final double value, final double min, final double max) {
        return value >= min - EPSILON && value <= max + EPSILON;
    }

    @Override
    public boolean equals(final Object other) {
        // Compares bounds with ==, so 0.0 and -0.0 match and NaN never does, unlike Minecraft,
        // which compares each bound with Double.compare.
        return other instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}

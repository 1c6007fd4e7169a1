// Stand-in for the host (Minecraft): a double 3D vector.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(final Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public Vec3 add(final Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 add(final double dx, final double dy, final double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 subtract(final Vec3 other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Vec3 scale(final double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public double dot(final Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** Unit vector in the same direction; the zero vector stays zero. */
    public Vec3 normalize() {
        final double length = length();
        return length < 1.0E-5 ? ZERO : new Vec3(x / length, y / length, z / length);
    }

    public double distanceTo(final Vec3 other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(final Vec3 other) {
        final double dx = other.x - x;
        final double dy = other.y - y;
        final double dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The point a fraction of the way to another point. */
    public Vec3 lerp(final Vec3 to, final double delta) {
        return new Vec3(x + (to.x - x) * delta, y + (to.y - y) * delta, z + (to.z - z) * delta);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return (Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

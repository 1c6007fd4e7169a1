// Stand-in for the host (Minecraft): an integer 3D vector.
package net.minecraft.core;

/**
 * The setters below return nothing here, unlike Minecraft's Vec3i, whose setters return the vector
 * itself so calls can be chained.
 */
public class Vec3i {
    private int x;
    private int y;
    private int z;

    public Vec3i(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    protected void setX(final int x) {
        this.x = x;
    }

    protected void setY(final int y) {
        this.y = y;
    }

    protected void setZ(final int z) {
        this.z = z;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Vec3i v && v.getX() == getX() && v.getY() == getY() && v.getZ() == getZ();
    }

    @Override
    public int hashCode() {
        return (getY() + getZ() * 31) * 31 + getX();
    }

    @Override
    public String toString() {
        return "[" + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}

// Stand-in for the host (malilib): an inclusive integer box.
package fi.dy.masa.malilib.util.position;

public record IntBoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /** A box from two corners in any order. */
    public static IntBoundingBox createProper(final int x1, final int y1, final int z1, final int x2, final int y2, final int z2) {
        return new IntBoundingBox(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    }
}

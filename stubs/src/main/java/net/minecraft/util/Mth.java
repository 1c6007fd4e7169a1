// Stand-in for the host (Minecraft): math helpers.
package net.minecraft.util;

public class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {
    }

    /**
     * Computes exactly here, while Minecraft reads a precomputed table, so its sin and cos results
     * differ slightly.
     */
    public static float sin(final float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(final float radians) {
        return (float) Math.cos(radians);
    }

    public static int floor(final double value) {
        return (int) Math.floor(value);
    }

    /** The angle brought into [-180, 180). */
    public static float wrapDegrees(final float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}

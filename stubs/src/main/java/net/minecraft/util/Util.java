// Stand-in for the host (Minecraft): small shared helpers (the clock).
package net.minecraft.util;

public class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}

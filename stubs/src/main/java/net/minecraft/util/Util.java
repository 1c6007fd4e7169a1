// Stand-in for the host (Minecraft): small shared helpers (the clock).
package net.minecraft.util;

public class Util {
    /** Game time the stand-in client ran through without waiting for it (see {@link #skipMillis}). */
    private static long skipped;

    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L + skipped;
    }

    /**
     * The stand-in client runs its ticks back to back: each tick moves the clock on by the 50 ms it
     * stands for, so timings read in ticks and in milliseconds agree as in a game at 20 ticks a second.
     */
    public static void skipMillis(final long millis) {
        skipped += millis;
    }
}

package com.meldario.easyplacefixplus.shaded.ui;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Number scaling and formatting. Pure functions: map a value to a [0,1] track fraction and
 *  back, snap to a step, and compact large integers. The track can use a log scale so small
 *  values stay precise while big maxima stay reachable. */
@Environment(EnvType.CLIENT)
public final class Num {
    /** Magnitude at which ints switch to K/M compact display. */
    public static final int COMPACT_FROM = 10_000;

    private Num() {}

    /** Track scale: linear or logarithmic. */
    public enum Scale { LINEAR, LOG }

    /** Map value in [min,max] to a [0,1] track fraction. */
    public static float toFraction(int value, int min, int max, Scale scale) {
        // An empty or inverted range maps to 0 instead of dividing by zero.
        if (max <= min) return 0f;
        if (value <= min) return 0f;
        if (value >= max) return 1f;
        // The log scale needs min > 0, since log(0) is undefined; otherwise it falls back to
        // linear. Example: min 1, max 1000, value 10 gives ln10/ln1000 = 1/3.
        if (scale == Scale.LOG && min > 0) {
            double lo = Math.log(min), hi = Math.log(max);
            return (float) ((Math.log(value) - lo) / (hi - lo));
        }
        return (float) (value - min) / (float) (max - min);
    }

    /** Map a [0,1] track fraction back to an int value (inverse of {@link #toFraction}). */
    public static int fromFraction(float fraction, int min, int max, Scale scale) {
        // The endpoints return min and max exactly, so rounding can never miss them.
        float f = Ui.clamp01(fraction);
        if (f <= 0f) return min;
        if (f >= 1f) return max;
        if (scale == Scale.LOG && min > 0) {
            double lo = Math.log(min), hi = Math.log(max);
            // Example: min 1, max 1000, f 0.5 gives exp(ln1000 × 0.5) ≈ 31.6, which rounds to 32.
            // The clamp guards against rounding past the bounds.
            return Ui.clamp((int) Math.round(Math.exp(lo + (hi - lo) * f)), min, max);
        }
        return Ui.clamp(Math.round(min + (max - min) * f), min, max);
    }

    /** Linear [0,1] track fraction for a double. */
    public static float toFraction(double value, double min, double max) {
        if (max <= min) return 0f;
        return Ui.clamp01((float) ((value - min) / (max - min)));
    }

    /** Round a double value to the nearest whole number of steps above {@code min}, clamped. */
    public static double snap(double value, double min, double max, double step) {
        double clamped = Math.min(max, Math.max(min, value));
        // Counts steps from min rather than from zero, so the grid stays anchored at min. Example:
        // 0.37 in [0,1] with step 0.25 gives 1.48, which rounds to 1 step and returns 0.25.
        double steps = Math.round((clamped - min) / step);
        // The final min keeps a step that does not divide the range evenly from overshooting max.
        return Math.min(max, min + steps * step);
    }

    /** Number of snap points from {@code min} to {@code max} inclusive. */
    public static int stepCount(double min, double max, double step) {
        // Example: 0 to 1 with step 0.25 gives 4 intervals, so 5 points.
        return (int) Math.round((max - min) / step) + 1;
    }

    /** Compact display: exact under {@link #COMPACT_FROM}, else 24K / 1.2M style. */
    public static String compact(int value) {
        // The magnitude decides the unit, so negative values compact the same way with their sign
        // kept.
        int abs = Math.abs(value);
        if (abs < COMPACT_FROM) return String.valueOf(value);
        if (abs >= 1_000_000) {
            // Example: 1,234,567 becomes "1.2M".
            double m = value / 1_000_000.0;
            return m == Math.rint(m) && Math.abs(m) < 10
                ? String.format(Locale.ROOT, "%.1fM", m) : trim(String.format(Locale.ROOT, "%.1fM", m));
        }
        double k = value / 1_000.0;
        // Whole thousands drop the decimal: 24,000 gives "24K". Others keep one digit: 12,500
        // gives "12.5K".
        return k == Math.rint(k) ? (long) k + "K" : trim(String.format(Locale.ROOT, "%.1fK", k));
    }

    /** "5.0K" -> "5K": drop a trailing ".0" before the unit suffix. */
    private static String trim(String s) {
        // Only a ".0" directly before a unit is removed, so "10.5K" is left as it is.
        return s.replace(".0M", "M").replace(".0K", "K");
    }

    /** Decimal display with the root locale so values never draw with a
     *  locale-dependent separator. */
    public static String format(double value, String pattern) {
        return String.format(Locale.ROOT, pattern, value);
    }
}

package com.meldario.easyplacefixplus.shaded.ui;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A smooth value that chases a boolean (hover in/out): ease-in-out damped, time-accurate. */
@Environment(EnvType.CLIENT)
public final class Anim {
    private final float durationMs;
    private float value;
    private long updatedAt;

    public Anim(float durationMs) {
        this.durationMs = durationMs;
    }

    /** Advances toward {@code towardsOne}, in wall-clock time, and returns the eased value. */
    public float update(boolean towardsOne) {
        // nanoTime is monotonic, so dt never goes negative because of wall-clock changes.
        long now = System.nanoTime();
        // Zero marks an Anim that has never updated; a first call returns the raw target, which
        // equals its eased value at 0 and 1.
        if (updatedAt == 0) {
            updatedAt = now;
            value = towardsOne ? 1f : 0f;
            return value;  // first update snaps straight to the target
        }
        float dt = (now - updatedAt) / 1_000_000f;
        updatedAt = now;

        // Exponential approach: at 16 ms per frame with 160 ms duration, each frame covers 10% of
        // the remaining gap. A gap longer than the duration, or a duration of zero or less, jumps
        // straight to the target.
        float step = durationMs <= 0 ? 1f : Math.min(1f, dt / durationMs);
        float target = towardsOne ? 1f : 0f;
        value += (target - value) * step;
        // Without this snap the value would only approach the target and never settle on exactly 0
        // or 1.
        if (Math.abs(target - value) < 0.004f) value = target;
        return eased(value);
    }

    /** The current eased value without advancing. */
    public float value() {
        return eased(value);
    }

    private static float eased(float t) {
        return t * t * (3f - 2f * t);  // smoothstep: gentle ease-in and ease-out
    }

    /** A keyed set of {@link Anim}s sharing one duration: one per hoverable element. */
    public static final class Pool {
        private final Map<String, Anim> anims = new HashMap<>();
        private final float durationMs;

        public Pool(float durationMs) {
            this.durationMs = durationMs;
        }

        /** Advances {@code key} toward {@code towardsOne} and returns its eased value. */
        public float update(String key, boolean towardsOne) {
            // Entries are created on first use and never removed, so the map grows with every
            // distinct key.
            return anims.computeIfAbsent(key, k -> new Anim(durationMs)).update(towardsOne);
        }
    }
}

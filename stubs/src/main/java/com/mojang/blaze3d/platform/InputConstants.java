// Stand-in for the host (Minecraft / Blaze3D): input key types and named keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM("key.keyboard."),
        MOUSE("key.mouse.");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(final String prefix) {
            this.prefix = prefix;
        }

        /** The key of this type with that code, created once and then reused. */
        public Key getOrCreate(final int code) {
            // Mouse names start at 0 here; vanilla's start at 1.
            return keys.computeIfAbsent(code, c -> new Key(prefix + c));
        }
    }

    public static final class Key {
        private final String name;

        private Key(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

// Stand-in for the host (malilib): key names and codes (the client's GLFW key codes; mouse button b is b - 100).
package fi.dy.masa.malilib.util;

import java.util.HashMap;
import java.util.Map;

public final class KeyCodes {
    public static final int KEY_NONE = -1;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LEFT_SHIFT = 340;
    public static final int KEY_RIGHT_SHIFT = 344;
    public static final int KEY_LEFT_CONTROL = 341;
    public static final int KEY_RIGHT_CONTROL = 345;
    public static final int KEY_LEFT_ALT = 342;
    public static final int KEY_RIGHT_ALT = 346;

    private static final Map<String, Integer> BY_NAME = new HashMap<>();
    private static final Map<Integer, String> BY_CODE = new HashMap<>();

    static {
        // Only these names resolve in this stub, and others give KEY_NONE; malilib also names keys
        // such as the numpad ones.
        for (char c = 'A'; c <= 'Z'; c++) {
            add(String.valueOf(c), c);
        }
        for (char c = '0'; c <= '9'; c++) {
            add(String.valueOf(c), c);
        }
        add("ENTER", 257);
        add("ESCAPE", KEY_ESCAPE);
        add("BACKSPACE", 259);
        add("TAB", 258);
        add("SPACE", 32);
        for (int i = 1; i <= 12; i++) {
            add("F" + i, 289 + i);
        }
        add("INSERT", 260);
        add("HOME", 268);
        add("PAGE_UP", 266);
        add("DELETE", 261);
        add("END", 269);
        add("PAGE_DOWN", 267);
        add("RIGHT", 262);
        add("LEFT", 263);
        add("DOWN", 264);
        add("UP", 265);
        add("LEFT_CONTROL", KEY_LEFT_CONTROL);
        add("LEFT_SHIFT", KEY_LEFT_SHIFT);
        add("LEFT_ALT", KEY_LEFT_ALT);
        add("RIGHT_CONTROL", KEY_RIGHT_CONTROL);
        add("RIGHT_SHIFT", KEY_RIGHT_SHIFT);
        add("RIGHT_ALT", KEY_RIGHT_ALT);
        for (int b = 0; b < 8; b++) {
            add("BUTTON_" + (b + 1), b - 100);
        }
    }

    private KeyCodes() {
    }

    private static void add(final String name, final int code) {
        BY_NAME.put(name, code);
        BY_CODE.put(code, name);
    }

    /** The code of a key name, or KEY_NONE for an unknown name. */
    public static int getKeyCodeFromName(final String name) {
        return BY_NAME.getOrDefault(name.trim().toUpperCase(java.util.Locale.ROOT), KEY_NONE);
    }

    /** The name of a key code, or the number itself for an unnamed key. */
    public static String getNameForKey(final int code) {
        return BY_CODE.getOrDefault(code, String.valueOf(code));
    }
}

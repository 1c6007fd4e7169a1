// Stand-in for the host (malilib): key names and codes (the client's scancodes; mouse button b is b - 100).
package fi.dy.masa.malilib.util;

import java.util.HashMap;
import java.util.Map;

public final class KeyCodes {
    public static final int KEY_NONE = -1;
    public static final int KEY_LEFT_SHIFT = 225;
    public static final int KEY_RIGHT_SHIFT = 229;
    public static final int KEY_LEFT_CONTROL = 224;
    public static final int KEY_RIGHT_CONTROL = 228;
    public static final int KEY_LEFT_ALT = 226;
    public static final int KEY_RIGHT_ALT = 230;

    private static final Map<String, Integer> BY_NAME = new HashMap<>();
    private static final Map<Integer, String> BY_CODE = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) {
            add(String.valueOf(c), 4 + (c - 'A'));
        }
        for (int i = 1; i <= 9; i++) {
            add(String.valueOf(i), 29 + i);
        }
        add("0", 39);
        add("ENTER", 40);
        add("ESCAPE", 41);
        add("BACKSPACE", 42);
        add("TAB", 43);
        add("SPACE", 44);
        for (int i = 1; i <= 12; i++) {
            add("F" + i, 57 + i);
        }
        add("INSERT", 73);
        add("HOME", 74);
        add("PAGE_UP", 75);
        add("DELETE", 76);
        add("END", 77);
        add("PAGE_DOWN", 78);
        add("RIGHT", 79);
        add("LEFT", 80);
        add("DOWN", 81);
        add("UP", 82);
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

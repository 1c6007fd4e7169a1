// Stand-in for the host (Litematica): Litematica's options the mod and the easy place handler read.
package fi.dy.masa.litematica.config;

import fi.dy.masa.malilib.config.options.ConfigBoolean;

public class Configs {
    public static class Generic {
        public static final ConfigBoolean EASY_PLACE_MODE = new ConfigBoolean("easyPlaceMode", false);
        /** Easy place targets the nearest hit rather than the furthest schematic block before a real one. */
        public static final ConfigBoolean EASY_PLACE_FIRST = new ConfigBoolean("easyPlaceFirst", true);
        public static final ConfigBoolean EASY_PLACE_SWING_HAND = new ConfigBoolean("easyPlaceSwingHand", true);
        /** With easy place on, a use that easy place does not handle is cancelled instead of going on as vanilla. */
        public static final ConfigBoolean PLACEMENT_RESTRICTION = new ConfigBoolean("placementRestriction", false);
    }
}

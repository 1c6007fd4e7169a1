// Stand-in for the host (malilib): how the render layer range selects layers.
package fi.dy.masa.malilib.util;

public enum LayerMode {
    ALL,
    SINGLE_LAYER,
    ALL_ABOVE,
    ALL_BELOW,
    LAYER_RANGE
}

// Stand-in for the host (Minecraft): which cell of a two-cell block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER, LOWER
}

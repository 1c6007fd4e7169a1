// Stand-in for the host (Minecraft): the mode of a comparator.
package net.minecraft.world.level.block.state.properties;

public enum ComparatorMode {
    COMPARE, SUBTRACT
}

// Stand-in for the host (Minecraft): which part of a cell a slab fills.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE
}

// Stand-in for the host (Minecraft): how redstone wire connects on one side.
package net.minecraft.world.level.block.state.properties;

public enum RedstoneSide {
    UP, SIDE, NONE
}

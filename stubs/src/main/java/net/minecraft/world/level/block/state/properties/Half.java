// Stand-in for the host (Minecraft): upper or lower half of a cell (stairs, trapdoors).
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}

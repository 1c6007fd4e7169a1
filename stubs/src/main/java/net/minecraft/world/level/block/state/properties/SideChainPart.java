// Stand-in for the host (Minecraft): where a block sits in a side-by-side chain (shelves).
package net.minecraft.world.level.block.state.properties;

public enum SideChainPart {
    UNCONNECTED, RIGHT, CENTER, LEFT
}

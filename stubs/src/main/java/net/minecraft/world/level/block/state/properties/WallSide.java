// Stand-in for the host (Minecraft): how a wall connects on one side.
package net.minecraft.world.level.block.state.properties;

public enum WallSide {
    NONE, LOW, TALL
}

// Stand-in for the host (Minecraft): a front and a top direction (crafter, jigsaw).
package net.minecraft.core;

public enum FrontAndTop {
    DOWN_EAST, DOWN_NORTH, DOWN_SOUTH, DOWN_WEST, UP_EAST, UP_NORTH, UP_SOUTH, UP_WEST, WEST_UP, EAST_UP, NORTH_UP, SOUTH_UP
}

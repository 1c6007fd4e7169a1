// Stand-in for the host (Minecraft): the hinge side of a door.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}

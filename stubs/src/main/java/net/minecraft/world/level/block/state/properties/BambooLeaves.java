// Stand-in for the host (Minecraft): the leaves on a bamboo stalk.
package net.minecraft.world.level.block.state.properties;

public enum BambooLeaves {
    NONE, SMALL, LARGE
}

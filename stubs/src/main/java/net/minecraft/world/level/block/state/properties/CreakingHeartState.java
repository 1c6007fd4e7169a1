// Stand-in for the host (Minecraft): the state of a creaking heart.
package net.minecraft.world.level.block.state.properties;

public enum CreakingHeartState {
    UPROOTED, DORMANT, AWAKE
}

// Stand-in for the host (Minecraft): the state of a potent sulfur block.
package net.minecraft.world.level.block.state.properties;

public enum PotentSulfurState {
    DORMANT, ACTIVE
}

// Stand-in for the host (Minecraft): the mode of a test block.
package net.minecraft.world.level.block.state.properties;

public enum TestBlockMode {
    START, LOG, FAIL, ACCEPT
}

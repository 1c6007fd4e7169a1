// Stand-in for the host (Minecraft): how far a big dripleaf tilts.
package net.minecraft.world.level.block.state.properties;

public enum Tilt {
    NONE, UNSTABLE, PARTIAL, FULL
}

// Stand-in for the host (Minecraft): plain or sticky piston head.
package net.minecraft.world.level.block.state.properties;

public enum PistonType {
    DEFAULT, STICKY
}

// Stand-in for the host (Minecraft): the phase of a sculk sensor.
package net.minecraft.world.level.block.state.properties;

public enum SculkSensorPhase {
    INACTIVE, ACTIVE, COOLDOWN
}

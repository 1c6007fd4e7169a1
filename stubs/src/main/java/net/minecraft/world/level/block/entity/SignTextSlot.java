// Stand-in for the host (Minecraft): a side of a sign.
package net.minecraft.world.level.block.entity;

public enum SignTextSlot {
    FRONT, BACK
}

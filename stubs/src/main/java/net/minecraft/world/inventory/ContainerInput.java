// Stand-in for the host (Minecraft): the kind of a container slot click.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /** Pick up or put down the stack (button 0: all, 1: one). */
    PICKUP,
    /** Swap the slot with the hotbar slot named by the button. */
    SWAP
}

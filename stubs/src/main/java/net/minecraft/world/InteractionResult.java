// Stand-in for the host (Minecraft): the result of a use or interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS;

    /** Whether the action happened (the hand swings, nothing else is tried). */
    public boolean consumesAction() {
        return this == SUCCESS;
    }
}

// Stand-in for the host (Minecraft): the state of a vault.
package net.minecraft.world.level.block.entity.vault;

public enum VaultState {
    INACTIVE, ACTIVE, UNLOCKING, EJECTING
}

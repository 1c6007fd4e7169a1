// Stand-in for the host (Minecraft): the state of a trial spawner.
package net.minecraft.world.level.block.entity.trialspawner;

public enum TrialSpawnerState {
    INACTIVE, WAITING_FOR_PLAYERS, ACTIVE, WAITING_FOR_REWARD_EJECTION, EJECTING_REWARD, COOLDOWN
}

// Stand-in for the host (Minecraft): a player on the server's player list, with its latency.
package net.minecraft.client.multiplayer;

import java.util.UUID;

public class PlayerInfo {
    private final UUID profileId;
    private final int latency;

    public PlayerInfo(final UUID profileId, final int latency) {
        this.profileId = profileId;
        this.latency = latency;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public int getLatency() {
        return latency;
    }
}

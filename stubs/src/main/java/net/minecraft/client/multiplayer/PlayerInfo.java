// Stand-in for the host (Minecraft): a player on the server's player list, with its latency.
package net.minecraft.client.multiplayer;

public class PlayerInfo {
    private final int latency;

    public PlayerInfo(final int latency) {
        this.latency = latency;
    }

    public int getLatency() {
        return latency;
    }
}

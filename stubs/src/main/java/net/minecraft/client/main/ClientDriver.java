// Stand-in for the host (Minecraft): what a session (the README's example, the tests) uses to drive the
// client as a player would.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public final class ClientDriver {
    private ClientDriver() {
    }

    /** The running client; started once (entrypoints included) when no session started it yet. */
    public static synchronized Minecraft client() {
        return Minecraft.getInstance() != null ? Minecraft.getInstance() : Main.start();
    }

    /** Joins a fresh, empty world: a new level, connection, player and game mode. */
    public static Minecraft joinWorld() {
        final Minecraft client = client();
        final ClientPacketListener connection = new ClientPacketListener(client);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, connection);
        client.gameMode = new MultiPlayerGameMode(client, connection);
        return client;
    }

    public static void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            client().tick();
        }
    }
}

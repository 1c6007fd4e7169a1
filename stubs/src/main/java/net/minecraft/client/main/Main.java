// Stand-in for the host (Minecraft): the client's main. Creates the client, runs the mods' `client`
// entrypoints once, then the session class named as the first argument (a Runnable that drives the
// client), lets the client run on for a while, and stops it.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
    private static final String DEFAULT_SESSION = "example.ExampleSession";
    /** 10 seconds of game time. */
    private static final int IDLE_TICKS = 200;

    private Main() {
    }

    public static void main(final String[] args) throws ReflectiveOperationException {
        final Minecraft client = start();
        final String session = args.length > 0 ? args[0] : DEFAULT_SESSION;
        ((Runnable) Class.forName(session).getDeclaredConstructor().newInstance()).run();
        // The game runs on until something stops it, at most IDLE_TICKS after the session.
        for (int i = 0; i < IDLE_TICKS && client.isRunning(); i++) {
            ClientDriver.tick(1);
        }
        if (client.isRunning()) {
            client.stop();
        }
    }

    /** Creates the client and runs the `client` entrypoints; tests start the client the same way. */
    public static Minecraft start() {
        final Minecraft client = new Minecraft();
        for (final ClientModInitializer entrypoint : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        return client;
    }
}

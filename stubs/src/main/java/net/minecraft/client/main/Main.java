// Stand-in for the host (Minecraft): the client's main. Creates the client, runs the mods' `client`
// entrypoints once, then the session class named as the first argument (a Runnable that drives the
// client), and stops the client.
package net.minecraft.client.main;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class Main {
    private static final String DEFAULT_SESSION = "example.ExampleSession";

    private Main() {
    }

    public static void main(final String[] args) throws ReflectiveOperationException {
        final Minecraft client = start();
        final String session = args.length > 0 ? args[0] : DEFAULT_SESSION;
        ((Runnable) Class.forName(session).getDeclaredConstructor().newInstance()).run();
        client.stop();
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

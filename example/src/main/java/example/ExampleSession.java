package example;

import net.minecraft.client.Minecraft;

/** The README's example session: ticks the client with the mod loaded. */
public final class ExampleSession implements Runnable {
    @Override
    public void run() {
        final Minecraft client = Minecraft.getInstance();
        for (int tick = 0; tick < 20; tick++) {
            client.tick();
        }
        System.out.println("Ticked 20 times with the mod loaded.");
    }
}

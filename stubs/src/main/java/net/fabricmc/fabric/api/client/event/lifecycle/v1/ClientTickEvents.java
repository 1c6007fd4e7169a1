// Stand-in for the host (Fabric API): client tick events; the client stand-in fires END_CLIENT_TICK
// at the end of every tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    /**
     * Only END_CLIENT_TICK exists here, unlike Fabric API.
     */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ClientTickEvents::endTick);

    private ClientTickEvents() {
    }

    private static EndTick endTick(final List<EndTick> listeners) {
        return client -> {
            for (final EndTick listener : List.copyOf(listeners)) {
                listener.onEndTick(client);
            }
        };
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}

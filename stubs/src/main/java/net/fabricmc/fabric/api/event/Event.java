// Stand-in for the host (Fabric API): an event holding its listeners; the invoker calls them in order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(final Function<List<T>, T> combine) {
        this.invoker = combine.apply(this.listeners);
    }

    /**
     * No listener phases here, unlike Fabric API.
     */
    public void register(final T listener) {
        this.listeners.add(listener);
    }

    public T invoker() {
        return this.invoker;
    }
}

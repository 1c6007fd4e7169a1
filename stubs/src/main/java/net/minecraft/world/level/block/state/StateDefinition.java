// Stand-in for the host (Minecraft): a block's properties and its shared (interned) states.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private final Block owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();

    public StateDefinition(final Block owner, final List<Property<?>> properties) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
    }

    /** The properties in declaration order. */
    public Collection<Property<?>> getProperties() {
        // Minecraft sorts them by name.
        return properties;
    }

    /** The state with every property at its first value. */
    public BlockState any() {
        final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (final Property<?> property : properties) {
            values.put(property, property.getPossibleValues().get(0));
        }
        return state(values);
    }

    /** The one shared state for these values, so equal states are the same object. */
    BlockState state(final Map<Property<?>, Comparable<?>> values) {
        final Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        // Made on first use; Minecraft builds all combinations up front.
        return states.computeIfAbsent(key, k -> new BlockState(owner, this, k));
    }
}

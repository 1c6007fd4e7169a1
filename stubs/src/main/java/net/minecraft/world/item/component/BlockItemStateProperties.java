// Stand-in for the host (Minecraft): block state properties stored on a block item stack.
package net.minecraft.world.item.component;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Typed properties and values are the keys here; Minecraft stores property names and values as
 * strings.
 */
public record BlockItemStateProperties(Map<Property<?>, Comparable<?>> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(final Property<T> property, final T value) {
        final Map<Property<?>, Comparable<?>> changed = new HashMap<>(this.properties);
        changed.put(property, value);
        return new BlockItemStateProperties(Map.copyOf(changed));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T get(final Property<T> property) {
        return (T) this.properties.get(property);
    }
}

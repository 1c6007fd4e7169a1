// Stand-in for the host (Minecraft): the registries a level can see, looked up by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess(final Iterable<Registry<?>> registries) {
        for (final Registry<?> registry : registries) {
            this.registries.put(registry.key().location(), registry);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(final ResourceKey<? extends Registry<? extends T>> key) {
        final Registry<?> registry = registries.get(key.location());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.location());
        }
        return (Registry<T>) registry;
    }
}

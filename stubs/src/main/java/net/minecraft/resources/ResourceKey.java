// Stand-in for the host (Minecraft): the key of an entry in a registry (registry id plus entry id).
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier location;

    private ResourceKey(final Identifier registry, final Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(final ResourceKey<? extends Registry<T>> registry, final Identifier location) {
        // Makes a new object on each call here, while Minecraft interns keys so equal keys are one
        // instance, and so this stub compares fields in equals instead.
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(final Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }

    public Identifier registry() {
        return registry;
    }

    public Identifier location() {
        return location;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}

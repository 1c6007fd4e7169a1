// Stand-in for the host (Minecraft): a serialization format bound to the registries.
package net.minecraft.resources;

import java.util.Map;
import java.util.stream.Stream;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/** Entries are written by id here, so the format's own operations are all it needs. */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(final DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Ignores the lookup the game's ops use for registry entries.
     */
    public static <T> RegistryOps<T> create(final DynamicOps<T> delegate, final HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate);
    }

    @Override
    public T createString(final String value) {
        return delegate.createString(value);
    }

    @Override
    public T createInt(final int value) {
        return delegate.createInt(value);
    }

    @Override
    public T createList(final Stream<T> values) {
        return delegate.createList(values);
    }

    @Override
    public T createMap(final Map<T, T> entries) {
        return delegate.createMap(entries);
    }
}

// Stand-in for the host (Minecraft): read access to registries and their entries and tags.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup {
    /** The entries and tags of one registry. */
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);

        Optional<HolderSet.Named<T>> get(TagKey<T> tag);
    }

    /** Access to several registries by their keys. */
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}

// Stand-in for the host (Minecraft): a registry, a plain ordered map from ids to values, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<T>> tags = new HashMap<>();

    public Registry(final ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; an id or value may be registered once. */
    public synchronized Holder.Reference<T> register(final Identifier id, final T value) {
        // Unlike the game's registries, which refuse new entries once frozen, this stub has no
        // frozen state, so it accepts entries at any time and throws only on a repeated id or
        // value.
        if (byId.containsKey(id) || byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        final Holder.Reference<T> reference = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, reference);
        byValue.put(value, reference);
        return reference;
    }

    /** Sets the content of a tag (replacing an earlier one). */
    public synchronized void bindTag(final TagKey<T> tag, final List<T> values) {
        tags.put(tag, List.copyOf(values));
    }

    @Nullable
    public Identifier getKey(final T value) {
        final Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().location();
    }

    @Nullable
    public T getValue(final Identifier id) {
        final Holder.Reference<T> reference = byId.get(id);
        return reference == null ? null : reference.value();
    }

    /** The entry's holder; an unregistered value gets a holder outside the registry. */
    public Holder<T> wrapAsHolder(final T value) {
        final Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override
    public Optional<Holder.Reference<T>> get(final ResourceKey<T> entry) {
        return entry.registry().equals(key.location()) ? Optional.ofNullable(byId.get(entry.location())) : Optional.empty();
    }

    @Override
    public Optional<HolderSet.Named<T>> get(final TagKey<T> tag) {
        final List<T> values = tags.get(tag);
        return values == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(holders(values)));
    }

    /** The tag's entries, none when the tag is unbound. */
    public Iterable<Holder<T>> getTagOrEmpty(final TagKey<T> tag) {
        return holders(tags.getOrDefault(tag, List.of()));
    }

    boolean isInTag(final TagKey<T> tag, final T value) {
        final List<T> values = tags.get(tag);
        return values != null && values.contains(value);
    }

    private List<Holder<T>> holders(final List<T> values) {
        final List<Holder<T>> out = new ArrayList<>(values.size());
        for (final T value : values) {
            out.add(wrapAsHolder(value));
        }
        return out;
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}

// Stand-in for the host (Minecraft): a handle on a value, usually a registry entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    /** Whether the value is in the tag; only registry entries carry tags. */
    boolean is(TagKey<T> tag);

    /** A holder of a value that is in no registry. */
    static <T> Holder<T> direct(final T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(final TagKey<T> tag) {
            return false;
        }
    }

    /** A registered entry: its registry, key and value. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(final Registry<T> registry, final ResourceKey<T> key, final T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(final TagKey<T> tag) {
            return registry.isInTag(tag, value);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}

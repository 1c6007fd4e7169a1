// Stand-in for the host (Minecraft): a set of registry entries; Named is a tag's content.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Named(final List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}

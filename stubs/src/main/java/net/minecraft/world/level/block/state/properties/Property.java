// Stand-in for the host (Minecraft): a named block state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Identity-compared; Minecraft compares name, class and values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(final String name, final Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** Every value, in order. */
    public abstract List<T> getPossibleValues();

    /** The value as written in state strings, e.g. "north" or "3". */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}

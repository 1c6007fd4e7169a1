// Stand-in for the host (Minecraft): a whole-number block state property with a range.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private final int max;
    private final List<Integer> values;

    private IntegerProperty(final String name, final int min, final int max) {
        super(name, Integer.class);
        this.max = max;
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    /**
     * No range check here; the game's property rejects a negative min or a max not above min.
     */
    public static IntegerProperty create(final String name, final int min, final int max) {
        return new IntegerProperty(name, min, max);
    }

    public int getMax() {
        return max;
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(final Integer value) {
        return value.toString();
    }
}

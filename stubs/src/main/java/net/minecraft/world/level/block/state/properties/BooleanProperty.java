// Stand-in for the host (Minecraft): a true/false block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    /**
     * Minecraft lists true first, unlike here.
     */
    private static final List<Boolean> VALUES = List.of(false, true);

    private BooleanProperty(final String name) {
        super(name, Boolean.class);
    }

    public static BooleanProperty create(final String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> getPossibleValues() {
        return VALUES;
    }

    @Override
    public String getName(final Boolean value) {
        return value.toString();
    }
}

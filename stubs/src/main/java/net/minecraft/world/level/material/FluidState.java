// Stand-in for the host (Minecraft): the fluid in a cell (none, or water).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0);
    public static final FluidState WATER_SOURCE = new FluidState(Fluids.WATER, 8);

    private final Fluid type;
    private final int amount;

    public FluidState(final Fluid type, final int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** Fill level 1 to 8; 8 is a source. */
    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    /**
     * Amount 8 alone makes a source here; in Minecraft the fluid decides, and flowing fluid can
     * reach 8 too.
     */
    public boolean isSource() {
        return !isEmpty() && amount == 8;
    }

    public boolean is(final TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag);
    }

    public boolean isSourceOfType(final Fluid fluid) {
        return type == fluid && isSource();
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", " + amount + "}";
    }
}

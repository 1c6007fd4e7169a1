// Stand-in for the host (Minecraft): extra data kept for a block at a position.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private BlockState blockState;
    /** Data that a pick-block copies onto the item (banner patterns, pot decorations, profile...). */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    /**
     * Pos is dropped; Minecraft keeps it (getBlockPos).
     */
    public BlockEntity(final BlockPos pos, final BlockState state) {
        this.blockState = state;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(final BlockState state) {
        this.blockState = state;
    }

    /** The components, to read or change. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }
}

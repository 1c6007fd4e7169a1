// Stand-in for the host (Minecraft): an item that places its block (registered under the block's id).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(final Block block) {
        super(BuiltInRegistries.BLOCK.getKey(block).getPath());
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    /** The context the placement really uses; null when the block cannot go there. */
    @Nullable
    public BlockPlaceContext updatePlacementContext(final BlockPlaceContext context) {
        return context.canPlace() ? context : null;
    }

    /** The state the block takes with this context, or null when it refuses the spot. */
    @Nullable
    protected BlockState getPlacementState(final BlockPlaceContext context) {
        final BlockState state = this.block.getStateForPlacement(context);
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    public Component getName() {
        return this.block.getName();
    }
}

// Stand-in for the host (Minecraft): an item that places its block (registered under the block's id).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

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

    /**
     * Places the block: the state from the context, with the stack's block state properties (a
     * light's level) set on it; one item is used up unless the player has infinite materials.
     */
    public InteractionResult place(final BlockPlaceContext context) {
        final BlockPlaceContext placed = context.canPlace() ? this.updatePlacementContext(context) : null;
        BlockState state = placed == null ? null : this.getPlacementState(placed);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        final BlockItemStateProperties properties = context.getItemInHand().get(DataComponents.BLOCK_STATE);
        if (properties != null) {
            for (final Property<?> property : properties.properties().keySet()) {
                state = with(state, property, properties);
            }
        }
        if (!placed.getLevel().setBlock(placed.getClickedPos(), state, 11)) {
            return InteractionResult.FAIL;
        }
        // Unlike Minecraft, no place sound, game event or block entity data follow the placement.
        state.getBlock().setPlacedBy(placed.getLevel(), placed.getClickedPos(), state);
        if (placed.getPlayer() == null || !placed.getPlayer().hasInfiniteMaterials()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    private static <T extends Comparable<T>> BlockState with(final BlockState state, final Property<T> property,
            final BlockItemStateProperties properties) {
        return state.hasProperty(property) ? state.setValue(property, properties.get(property)) : state;
    }

    @Override
    public Component getName() {
        return this.block.getName();
    }
}

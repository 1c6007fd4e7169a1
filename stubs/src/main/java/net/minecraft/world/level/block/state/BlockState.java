// Stand-in for the host (Minecraft): a block with fixed property values; equal states are one shared object.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BlockState {
    private final Block block;
    private final StateDefinition definition;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(final Block block, final StateDefinition definition, final Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.definition = definition;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(final Block other) {
        return block == other;
    }

    public boolean is(final TagKey<Block> tag) {
        return block.builtInRegistryHolder().is(tag);
    }

    public boolean isAir() {
        return block.isAir();
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(final Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(final Property<T> property) {
        final Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(final Property<T> property, final V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        if (values.get(property).equals(value)) {
            return this;
        }
        final Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition.state(changed);
    }

    /** The next value of the property, wrapping around. */
    public <T extends Comparable<T>> BlockState cycle(final Property<T> property) {
        final java.util.List<T> possible = property.getPossibleValues();
        final int index = possible.indexOf(getValue(property));
        return setValue(property, possible.get((index + 1) % possible.size()));
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced(this);
    }

    public boolean canBeReplaced(final BlockPlaceContext context) {
        return block.canBeReplaced(this, context);
    }

    public boolean canSurvive(final LevelReader level, final BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public VoxelShape getShape(final BlockGetter level, final BlockPos pos) {
        return block.getShape(this, level, pos);
    }

    public VoxelShape getCollisionShape(final BlockGetter level, final BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    @Nullable
    public MenuProvider getMenuProvider(final Level level, final BlockPos pos) {
        return block.getMenuProvider(this, level, pos);
    }

    public boolean requiresCorrectToolForDrops() {
        return block.requiresCorrectToolForDrops();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        return block + values.entrySet().stream()
                .map(entry -> entry.getKey().getName() + "=" + name(entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(final Property<T> property, final Comparable<?> value) {
        return property.getName((T) value);
    }
}

// Stand-in for the host (Minecraft): a block type, its states, shape and placement rules.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block implements ItemLike {
    private final StateDefinition stateDefinition;
    private BlockState defaultState;
    @Nullable
    private Holder.Reference<Block> holder;
    @Nullable
    private Item item;

    // Behaviour switches, set while the blocks are built in Blocks.
    private boolean air;
    private boolean replaceable;
    private boolean collision = true;
    private boolean requiresTool;
    private VoxelShape shape = Shapes.block();

    public Block(final Property<?>... properties) {
        this.stateDefinition = new StateDefinition(this, Arrays.asList(properties));
        this.defaultState = stateDefinition.any();
    }

    // ---- set-up used by Blocks ----

    Block air() {
        this.air = true;
        this.replaceable = true;
        this.collision = false;
        this.shape = Shapes.empty();
        return this;
    }

    Block replaceable() {
        this.replaceable = true;
        return this;
    }

    Block noCollision() {
        this.collision = false;
        return this;
    }

    Block requiresTool() {
        this.requiresTool = true;
        return this;
    }

    Block shape(final VoxelShape shape) {
        this.shape = shape;
        return this;
    }

    void bind(final Holder.Reference<Block> holder) {
        this.holder = holder;
    }

    protected final void registerDefaultState(final BlockState state) {
        this.defaultState = state;
    }

    /** A shape from sixteenths of a block, as block models are written. */
    protected static VoxelShape box(final double x1, final double y1, final double z1,
                                    final double x2, final double y2, final double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    // ---- identity ----

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public Holder<Block> builtInRegistryHolder() {
        // Before bind this falls back to a direct holder; in Minecraft every block carries its
        // reference holder from creation.
        return holder != null ? holder : Holder.direct(this);
    }

    public String getDescriptionId() {
        final Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The item that places this block (the registered block item), or air. */
    @Override
    public Item asItem() {
        if (item == null) {
            for (final Item candidate : BuiltInRegistries.ITEM) {
                if (candidate instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item != null ? item : Items.AIR;
    }

    /** This block's default state with every property the other state shares copied over. */
    public BlockState withPropertiesOf(final BlockState other) {
        BlockState state = defaultBlockState();
        for (final Property<?> property : other.getProperties()) {
            if (state.hasProperty(property)) {
                state = copy(state, other, property);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState copy(final BlockState into, final BlockState from, final Property<T> property) {
        return into.setValue(property, from.getValue(property));
    }

    // ---- behaviour (BlockState forwards here) ----

    public boolean isAir() {
        return air;
    }

    public boolean requiresCorrectToolForDrops() {
        return requiresTool;
    }

    public boolean canBeReplaced(final BlockState state) {
        return replaceable;
    }

    /** A replaceable block gives way, except to its own item (which adds to it instead where it can). */
    public boolean canBeReplaced(final BlockState state, final BlockPlaceContext context) {
        return canBeReplaced(state) && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(asItem()));
    }

    public boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return true;
    }

    public VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return shape;
    }

    public VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return collision ? getShape(state, level, pos) : Shapes.empty();
    }

    public FluidState getFluidState(final BlockState state) {
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? FluidState.WATER_SOURCE : FluidState.EMPTY;
    }

    @Nullable
    public MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos) {
        // Every block asks its block entity here; Minecraft's base gives null and only entity
        // blocks look at the block entity.
        return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
    }

    /** Whether a side of the block at pos is a full face that others can attach to. */
    public static boolean isFaceFull(final BlockGetter level, final BlockPos pos, final Direction face) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isFullFace(face);
    }

    /** The stack a pick-block gives; with data, the block entity's components are copied onto it. */
    protected ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state,
                                          final boolean includeData) {
        final ItemStack stack = new ItemStack(this);
        if (includeData && level.getBlockEntity(pos) instanceof BlockEntity entity) {
            for (final Map.Entry<DataComponentType<?>, Object> component : entity.components().entrySet()) {
                put(stack, component.getKey(), component.getValue());
            }
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(final ItemStack stack, final DataComponentType<T> type, final Object value) {
        stack.set(type, (T) value);
    }

    /**
     * The state a placement makes, or null when the block cannot go there. The common properties are
     * set here (axis from the clicked face, horizontal facing towards the player, facing away from the
     * look, standing rotation, waterlogging); block families with their own rules override this.
     */
    @Nullable
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Minecraft's base class returns just the default state; here any block without an
        // override gets these common properties.
        BlockState state = defaultBlockState();
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            state = state.setValue(BlockStateProperties.AXIS, context.getClickedFace().getAxis());
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, context.getNearestLookingDirection().getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.ROTATION_16)) {
            final int rotation = (int) Math.floor((180.0F + context.getRotation()) * 16.0F / 360.0F + 0.5) & 15;
            state = state.setValue(BlockStateProperties.ROTATION_16, rotation);
        }
        return waterlogged(state, context);
    }

    /** Called after a placement put the block at pos; blocks that join a neighbour do it here. */
    public void setPlacedBy(final Level level, final BlockPos pos, final BlockState state) {
    }

    /** Sets WATERLOGGED when the block is placed into a water source. */
    protected static BlockState waterlogged(final BlockState state, final BlockPlaceContext context) {
        if (!state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            return state;
        }
        final FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        return state.setValue(BlockStateProperties.WATERLOGGED, fluid.isSourceOfType(Fluids.WATER));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}

// Stand-in for the host (Minecraft): a world as plain maps of block states, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class Level implements LevelReader {
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    /** Cells that are not air; every other cell reads as air. */
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource();

    /** The levels here are all the client's view (its world, the schematic world). */
    @Override
    public boolean isClientSide() {
        return true;
    }

    public RegistryAccess registryAccess() {
        return BuiltInRegistries.ACCESS;
    }

    /** The loaded chunk columns: every column a block was put into. */
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        final BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Puts a state into a cell; the cell's block entity is made or dropped to match the block.
     * Returns false when the cell already held that state.
     */
    public boolean setBlock(final BlockPos pos, final BlockState state, final int flags) {
        // Flags only reach sendBlockUpdated; unlike Minecraft, no neighbour updates, and heights
        // outside the world are kept.
        final BlockPos key = pos.immutable();
        final BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        chunkSource.load(key.getX() >> 4, key.getZ() >> 4);
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) {
            blockEntities.remove(key);
        } else if (!old.is(state.getBlock()) || !blockEntities.containsKey(key)) {
            blockEntities.put(key, entityBlock.newBlockEntity(key, state));
        } else {
            blockEntities.get(key).setBlockState(state);
        }
        sendBlockUpdated(key, old, state, flags);
        return true;
    }

    /** Called after every block change; clients refresh what they show here. */
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(final BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    /** Adds an entity; removed entities are no longer found. */
    public boolean addFreshEntity(final Entity entity) {
        return !entities.contains(entity) && entities.add(entity);
    }

    public List<Entity> getEntities(@Nullable final Entity except, final AABB box) {
        // Every entity passes here; Minecraft's two-argument form leaves out spectators.
        return getEntities(except, box, entity -> true);
    }

    public List<Entity> getEntities(@Nullable final Entity except, final AABB box, final Predicate<? super Entity> filter) {
        final List<Entity> out = new ArrayList<>();
        for (final Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    /**
     * Spectators are included here, unlike Minecraft.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB box) {
        final List<T> out = new ArrayList<>();
        for (final Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    /** Whether no block's collision shape overlaps the box. */
    public boolean noCollision(@Nullable final Entity entity, final AABB box) {
        // Only blocks count here; Minecraft also checks collidable entities and the world border.
        final int minX = (int) Math.floor(box.minX);
        final int minY = (int) Math.floor(box.minY);
        final int minZ = (int) Math.floor(box.minZ);
        final int maxX = (int) Math.ceil(box.maxX);
        final int maxY = (int) Math.ceil(box.maxY);
        final int maxZ = (int) Math.ceil(box.maxZ);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x < maxX; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = minZ; z < maxZ; z++) {
                    pos.set(x, y, z);
                    for (final AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(pos).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}

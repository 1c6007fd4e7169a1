// Stand-in for the host (Litematica): a loaded schematic, its regions with their block states and entities.
package fi.dy.masa.litematica.schematic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LitematicaSchematic {
    private final Map<String, Region> regions = new LinkedHashMap<>();

    /**
     * One saved entity: its position inside the region and its saved data, here the recipe that
     * builds the entity in a given level.
     */
    public record EntityInfo(Vec3 posVec, Function<Level, Entity> nbt) {
    }

    /** A region: where it sits in the schematic, its size, its states by relative cell, its entities. */
    private record Region(BlockPos position, BlockPos size, Map<BlockPos, BlockState> states, List<EntityInfo> entities) {
    }

    /** Adds an empty region of the given size at a position relative to the schematic's origin. */
    public void addRegion(final String name, final BlockPos position, final BlockPos size) {
        this.regions.put(name, new Region(position, size, new HashMap<>(), new ArrayList<>()));
    }

    public Set<String> getAreaNames() {
        return this.regions.keySet();
    }

    public BlockPos getSubRegionPosition(final String name) {
        return this.regions.get(name).position();
    }

    public BlockPos getAreaSize(final String name) {
        return this.regions.get(name).size();
    }

    /** Sets the state of a cell, relative to the region's corner. */
    public void setBlockState(final String region, final BlockPos pos, final BlockState state) {
        this.regions.get(region).states().put(pos.immutable(), state);
    }

    /** The region's states by relative cell; cells not in it are air. */
    public Map<BlockPos, BlockState> getBlockStatesForRegion(final String region) {
        return this.regions.get(region).states();
    }

    /** The region's entity list, which callers may add to; null for an unknown region. */
    @Nullable
    public List<EntityInfo> getEntityListForRegion(final String region) {
        final Region found = this.regions.get(region);
        return found == null ? null : found.entities();
    }
}

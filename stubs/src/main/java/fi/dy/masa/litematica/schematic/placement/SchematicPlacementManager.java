// Stand-in for the host (Litematica): the schematic placements, pasted into the schematic world as they are added.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.EntityUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SchematicPlacementManager {
    private final List<SchematicPlacement> placements = new ArrayList<>();
    /** The entities each placement put into the schematic world, so removing it takes them out again. */
    private final Map<SchematicPlacement, List<Entity>> entities = new HashMap<>();

    /** A placed sub-region's box. */
    public static class PlacementPart {
        private final Box box;

        public PlacementPart(final Box box) {
            this.box = box;
        }

        public Box getBox() {
            return this.box;
        }
    }

    public List<SchematicPlacement> getAllSchematicsPlacements() {
        return Collections.unmodifiableList(this.placements);
    }

    /** The enabled sub-region boxes of the enabled placements that reach into the chunk column of pos. */
    public List<PlacementPart> getAllPlacementsTouchingChunk(final BlockPos pos) {
        final int chunkX = pos.getX() >> 4;
        final int chunkZ = pos.getZ() >> 4;
        final List<PlacementPart> parts = new ArrayList<>();
        for (final SchematicPlacement placement : this.placements) {
            if (!placement.isEnabled()) {
                continue;
            }
            for (final Box box : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
                if (Math.min(box.getPos1().getX(), box.getPos2().getX()) >> 4 <= chunkX
                        && Math.max(box.getPos1().getX(), box.getPos2().getX()) >> 4 >= chunkX
                        && Math.min(box.getPos1().getZ(), box.getPos2().getZ()) >> 4 <= chunkZ
                        && Math.max(box.getPos1().getZ(), box.getPos2().getZ()) >> 4 >= chunkZ) {
                    parts.add(new PlacementPart(box));
                }
            }
        }
        return parts;
    }

    /**
     * Adds the placement, loads the schematic world's chunk columns it reaches into and pastes its
     * enabled regions' states and entities there.
     */
    public void addSchematicPlacement(final SchematicPlacement placement) {
        // Pastes everything at once, unlike Litematica, which queues the touched chunks and pastes
        // them over later ticks.
        this.placements.add(placement);
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        placement.forEachChunk(world.getChunkSource()::load);
        final LitematicaSchematic schematic = placement.getSchematic();
        final List<Entity> added = new ArrayList<>();
        for (final String region : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).keySet()) {
            for (final Map.Entry<BlockPos, BlockState> entry : schematic.getBlockStatesForRegion(region).entrySet()) {
                world.setBlock(placement.getWorldPos(region, entry.getKey()), entry.getValue(), 3);
            }
            if (placement.ignoreEntities() || placement.getRelativeSubRegionPlacement(region).ignoreEntities()) {
                continue;
            }
            for (final LitematicaSchematic.EntityInfo info : schematic.getEntityListForRegion(region)) {
                final Entity entity = EntityUtils.createEntityAndPassengersFromData(info.nbt(), world);
                final Vec3 pos = placement.getWorldPos(region, info.posVec());
                entity.setPos(pos.x, pos.y, pos.z);
                world.addFreshEntity(entity);
                added.add(entity);
            }
        }
        this.entities.put(placement, added);
    }

    /** Removes the placement and clears what it pasted from the schematic world. */
    public void removeSchematicPlacement(final SchematicPlacement placement) {
        if (!this.placements.remove(placement)) {
            return;
        }
        final WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        for (final String region : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).keySet()) {
            for (final BlockPos pos : placement.getSchematic().getBlockStatesForRegion(region).keySet()) {
                world.setBlock(placement.getWorldPos(region, pos), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        this.entities.remove(placement).forEach(Entity::discard);
    }
}

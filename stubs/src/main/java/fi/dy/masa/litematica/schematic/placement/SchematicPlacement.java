// Stand-in for the host (Litematica): one placement of a schematic in the world.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.PositionUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SchematicPlacement {
    private final LitematicaSchematic schematic;
    private final BlockPos origin;
    private final Map<String, SubRegionPlacement> subRegions = new LinkedHashMap<>();
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean enabled = true;
    private boolean renderingEnabled = true;
    private boolean ignoreEntities;

    /** Places the schematic with its origin at the given cell, each region where the schematic has it. */
    public SchematicPlacement(final LitematicaSchematic schematic, final BlockPos origin) {
        this.schematic = schematic;
        this.origin = origin;
        for (final String name : schematic.getAreaNames()) {
            this.subRegions.put(name, new SubRegionPlacement(schematic.getSubRegionPosition(name)));
        }
    }

    public LitematicaSchematic getSchematic() {
        return this.schematic;
    }

    public BlockPos getOrigin() {
        return this.origin;
    }

    public Rotation getRotation() {
        return this.rotation;
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
    }

    public Mirror getMirror() {
        return this.mirror;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isRenderingEnabled() {
        return this.renderingEnabled;
    }

    public boolean ignoreEntities() {
        return this.ignoreEntities;
    }

    public void setIgnoreEntities(final boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
    }

    @Nullable
    public SubRegionPlacement getRelativeSubRegionPlacement(final String name) {
        return this.subRegions.get(name);
    }

    /** The world boxes of the sub-regions, by region name; PLACEMENT_ENABLED leaves disabled ones out. */
    public Map<String, Box> getSubRegionBoxes(final SubRegionPlacement.RequiredEnabled required) {
        final Map<String, Box> boxes = new LinkedHashMap<>();
        for (final Map.Entry<String, SubRegionPlacement> entry : this.subRegions.entrySet()) {
            if (required == SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED && !entry.getValue().isEnabled()) {
                continue;
            }
            final BlockPos size = this.schematic.getAreaSize(entry.getKey());
            boxes.put(entry.getKey(), new Box(this.getWorldPos(entry.getKey(), BlockPos.ZERO),
                    this.getWorldPos(entry.getKey(), size.offset(-1, -1, -1))));
        }
        return boxes;
    }

    /** Runs the action for each chunk column (x, z) its enabled sub-region boxes reach into. */
    public void forEachChunk(final BiConsumer<Integer, Integer> action) {
        for (final Box box : this.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
            final int maxX = Math.max(box.getPos1().getX(), box.getPos2().getX()) >> 4;
            final int maxZ = Math.max(box.getPos1().getZ(), box.getPos2().getZ()) >> 4;
            for (int x = Math.min(box.getPos1().getX(), box.getPos2().getX()) >> 4; x <= maxX; x++) {
                for (int z = Math.min(box.getPos1().getZ(), box.getPos2().getZ()) >> 4; z <= maxZ; z++) {
                    action.accept(x, z);
                }
            }
        }
    }

    /**
     * The world cell of a cell given relative to a region's corner: the placement's transform,
     * then the region's, then the region's transformed offset from the origin.
     */
    public BlockPos getWorldPos(final String region, final BlockPos relative) {
        final SubRegionPlacement sub = this.subRegions.get(region);
        final BlockPos local = PositionUtils.getTransformedBlockPos(
                PositionUtils.getTransformedBlockPos(relative, this.mirror, this.rotation), sub.getMirror(), sub.getRotation());
        return this.regionCorner(sub).offset(local.getX(), local.getY(), local.getZ());
    }

    /** The world position of an entity position given relative to a region's corner, transformed the same way. */
    public Vec3 getWorldPos(final String region, final Vec3 relative) {
        final SubRegionPlacement sub = this.subRegions.get(region);
        final BlockPos corner = this.regionCorner(sub);
        return PositionUtils.getTransformedPosition(PositionUtils.getTransformedPosition(relative, this.mirror, this.rotation),
                sub.getMirror(), sub.getRotation()).add(corner.getX(), corner.getY(), corner.getZ());
    }

    private BlockPos regionCorner(final SubRegionPlacement sub) {
        final BlockPos offset = PositionUtils.getTransformedBlockPos(sub.getPos(), this.mirror, this.rotation);
        return this.origin.offset(offset.getX(), offset.getY(), offset.getZ());
    }
}

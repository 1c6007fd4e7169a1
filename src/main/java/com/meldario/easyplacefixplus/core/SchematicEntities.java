package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.util.EntityUtils;
import fi.dy.masa.litematica.util.PositionUtils;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.Cushion;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.MinecartCommandBlock;
import net.minecraft.world.entity.vehicle.minecart.MinecartSpawner;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Understanding of schematic entities for the fixer.
 *
 * <p>Wanted entities are read from the Litematica placement data and compared against nearby
 * real entities of the same type.
 */
@Environment(EnvType.CLIENT)
public final class SchematicEntities {

    private SchematicEntities() {
    }

    public enum Kind {
        /** Facing octant. */
        ARMOR_STAND,
        /** Color and facing. */
        CUSHION,
        /** Facing (and glow/item frame kind); also carries the framed item when one is needed. */
        ITEM_FRAME,
        /** Facing and art variant. */
        PAINTING,
        END_CRYSTAL,
        MINECART,
        BOAT
    }

    public enum Status {
        OK,
        /** The entity, or a carried item, is absent. */
        MISSING,
        /** Present, but some part (e.g. a carried item) needs fixing. */
        MISMATCH
    }

    /**
     * One wanted entity: {@link #items} are wanted stacks in entity order (the entity's own item,
     * then for item frames the framed item when there is one).
     */
    public record Wanted(Kind kind, EntityType<?> type, Vec3 pos, List<ItemStack> items) {
        public BlockPos blockPos() {
            return BlockPos.containing(pos);
        }
    }

    /**
     * Comparison of one real entity against a wanted one: {@link #statuses} is parallel to
     * {@link Wanted#items}. {@link #real} is null when no matching entity was found.
     */
    public record Match(@Nullable Entity real, List<Status> statuses) {
        /** Everything checked and nothing needs fixing. */
        public boolean satisfied() {
            return statuses.stream().allMatch(status -> status == Status.OK);
        }

        @Nullable
        public Entity real() {
            return real;
        }
    }

    // ---- kinds and wanted items ------------------------------------------------------------

    @Nullable
    public static Kind kind(Entity entity) {
        if (entity instanceof ArmorStand) return Kind.ARMOR_STAND;
        if (entity instanceof Cushion) return Kind.CUSHION;
        if (entity instanceof ItemFrame) return Kind.ITEM_FRAME;
        if (entity instanceof Painting) return Kind.PAINTING;
        if (entity instanceof EndCrystal) return Kind.END_CRYSTAL;
        if (entity instanceof AbstractMinecart cart)
            return cart instanceof MinecartCommandBlock || cart instanceof MinecartSpawner ? null : Kind.MINECART;
        if (entity instanceof AbstractBoat) return Kind.BOAT;
        return null;
    }

    /** The frame's own item, glow-frame aware. */
    public static ItemStack frameItem(ItemFrame frame) {
        return new ItemStack(frame instanceof GlowItemFrame ? Items.GLOW_ITEM_FRAME : Items.ITEM_FRAME);
    }

    /** The wanted items of an entity (possibly one built from schematic NBT). */
    public static List<ItemStack> items(Entity entity, Kind kind) {
        return switch (kind) {
            case ITEM_FRAME -> {
                ItemFrame frame = (ItemFrame) entity;
                ItemStack content = frame.getItem();

                // The frame, plus the framed item when the schematic has one.
                yield content.isEmpty()
                    ? List.of(frameItem(frame))
                    : List.of(frameItem(frame), content.copyWithCount(1));
            }
            case PAINTING -> List.of(new ItemStack(Items.PAINTING));
            default -> {
                // An entity without a pick result yields nothing and is not checked.
                ItemStack pick = entity.getPickResult();
                yield pick == null || pick.isEmpty() ? List.of() : List.of(pick.copyWithCount(1));
            }
        };
    }

    // ---- collection -------------------------------------------------------------------------

    /** Wanted entities of all enabled placements and sub-regions, at their world positions. */
    public static List<Wanted> collect(Level level) {
        List<Wanted> out = new ArrayList<>();

        // The cache is keyed by list identity and never evicted otherwise, so it is dropped
        // wholesale once it tracks more than 512 lists; lists from unloaded schematics would
        // otherwise pile up.
        if (SPECS.size() > 512) {
            SPECS.clear();
        }

        for (SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            if (!placement.isEnabled() || placement.ignoreEntities()) {
                continue;
            }

            LitematicaSchematic schematic = placement.getSchematic();
            BlockPos origin = placement.getOrigin();
            Mirror mainMirror = placement.getMirror();
            Rotation mainRotation = placement.getRotation();

            for (String regionName : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).keySet()) {
                SubRegionPlacement sub = placement.getRelativeSubRegionPlacement(regionName);
                List<LitematicaSchematic.EntityInfo> infos = schematic.getEntityListForRegion(regionName);
                if (sub == null || !sub.isEnabled() || sub.ignoreEntities() || infos == null || infos.isEmpty()) {
                    continue;
                }

                // Region offset = transform(sub.pos), then position at offset + origin.
                BlockPos regionOffset = PositionUtils.getTransformedBlockPos(sub.getPos(), mainMirror, mainRotation);
                double offX = regionOffset.getX() + origin.getX();
                double offY = regionOffset.getY() + origin.getY();
                double offZ = regionOffset.getZ() + origin.getZ();

                for (Spec spec : specs(infos, level)) {
                    // Main transform first, then the sub-region transform, then the integer
                    // offset; reordering these moves entities in rotated or mirrored placements.
                    Vec3 pos = PositionUtils.getTransformedPosition(spec.posVec(), mainMirror, mainRotation);
                    pos = PositionUtils.getTransformedPosition(pos, sub.getMirror(), sub.getRotation());

                    out.add(new Wanted(spec.kind(), spec.type(), pos.add(offX, offY, offZ), spec.items()));
                }
            }
        }
        return out;
    }

    /** Preparsed wanted entity: the spec, with its schematic-relative position. */
    private record Spec(Kind kind, EntityType<?> type, Vec3 posVec, List<ItemStack> items) {
    }

    /**
     * Parsed entity info lists, keyed by the schematic's list instance (identity map), so the
     * entity NBT is not parsed again on every call.
     */
    private static final Map<List<LitematicaSchematic.EntityInfo>, List<Spec>> SPECS = new IdentityHashMap<>();

    private static List<Spec> specs(List<LitematicaSchematic.EntityInfo> infos, Level level) {
        List<Spec> cached = SPECS.get(infos);
        // A cached result longer than the info list cannot belong to it and is reparsed; a shorter
        // one is normal, since entities without a kind or items are dropped.
        if (cached != null && cached.size() <= infos.size()) {
            return cached;
        }
        List<Spec> specs = new ArrayList<>();
        for (LitematicaSchematic.EntityInfo info : infos) {
            Entity entity;

            // A broken entity must not take the whole collection down.
            try {
                entity = EntityUtils.createEntityAndPassengersFromData(info.nbt(), level);
            } catch (RuntimeException | LinkageError exception) {
                entity = null;
            }

            // Entities without a kind, such as command block and spawner minecarts, are not
            // checked and are left out.
            Kind kind = entity == null ? null : kind(entity);
            if (kind == null) {
                continue;
            }

            List<ItemStack> found = items(entity, kind);
            // Entities with no wanted item are left out, so every spec has at least one status
            // slot.
            if (!found.isEmpty()) {
                specs.add(new Spec(kind, entity.getType(), info.posVec(), found));
            }
        }

        SPECS.put(infos, specs);
        return specs;
    }

    // ---- matching ---------------------------------------------------------------------------

    /**
     * The schematic world's entity of the wanted type nearest the wanted position, within one
     * block; null when there is none.
     */
    @Nullable
    public static Entity ghost(@Nullable WorldSchematic world, Wanted wanted) {
        if (world == null) {
            return null;
        }

        Entity best = null;
        // Compared against squared distance, so this is one block of straight-line distance,
        // inside the one-block box searched below.
        double bestDistance = 1.0; // ghosts must sit within a block

        for (Entity entity : world.getEntities((Entity) null,
            new AABB(wanted.pos(), wanted.pos()).inflate(1.0),
            e -> e.getType() == wanted.type())) {
            double distance = entity.position().distanceToSqr(wanted.pos());
            if (distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }

        return best;
    }

    /**
     * Coarse satisfaction: any live entity of the wanted type near the wanted position counts as
     * all OK; otherwise everything is MISSING.
     */
    public static Match matchApprox(Level world, Wanted wanted) {
        Vec3 at = wanted.pos();
        for (Entity entity : world.getEntities((Entity) null, new AABB(at, at).inflate(0.75),
            e -> e.getType() == wanted.type() && !e.isRemoved())) {
            Vec3 pos = entity.position();
            double dx = pos.x - at.x;
            double dz = pos.z - at.z;

            // Within 0.6 blocks horizontally, and at the wanted height.
            if (dx * dx + dz * dz <= 0.36 && Math.abs(pos.y - at.y) <= 0.75) {
                // The first close enough entity wins, not the nearest one.
                return new Match(entity, all(wanted.items.size(), Status.OK));
            }
        }

        return new Match(null, all(wanted.items.size(), Status.MISSING));
    }

    /**
     * Compares the real entity nearest the schematic entity against it, as per-item statuses in
     * {@link #items} order.
     */
    public static Match match(Level world, Entity reference) {
        Kind kind = kind(reference);
        if (kind == null) {
            return new Match(null, List.of());
        }

        List<ItemStack> wanted = items(reference, kind);
        Entity real = findReal(world, reference, kind);
        if (real == null) {
            return new Match(null, all(wanted.size(), Status.MISSING));
        }

        // Statuses start all OK, and each kind below only downgrades slot 0 (the entity) or slot 1
        // (the framed item).
        List<Status> statuses = new ArrayList<>(all(wanted.size(), Status.OK));
        switch (kind) {
            case ARMOR_STAND -> {
                if (standYaw(real.getYRot()) != standYaw(reference.getYRot())) {
                    statuses.set(0, Status.MISMATCH);
                }
            }
            case CUSHION -> {
                Cushion want = (Cushion) reference;
                Cushion have = (Cushion) real;
                if (want.getColor() != have.getColor()
                    || Direction.fromYRot(want.getYRot()) != Direction.fromYRot(have.getYRot())) {
                    statuses.set(0, Status.MISMATCH);
                }
            }
            case ITEM_FRAME -> {
                ItemFrame want = (ItemFrame) reference;
                ItemFrame have = (ItemFrame) real;
                // More than one wanted item means the schematic frame holds an item, which lives
                // in slot 1.
                if (wanted.size() > 1) {
                    // Frame with item: item identity and rotation.
                    if (have.getItem().isEmpty()) {
                        statuses.set(1, Status.MISSING);
                    } else if (!ItemData.same(have.getItem(), want.getItem())
                        || have.getRotation() != want.getRotation()) {
                        statuses.set(1, Status.MISMATCH);
                    }
                } else if (!have.getItem().isEmpty()) {
                    // Frame wanted empty but holds an item.
                    statuses.set(0, Status.MISMATCH);
                }
            }
            case PAINTING -> {
                if (!((Painting) real).getVariant().equals(((Painting) reference).getVariant())) {
                    statuses.set(0, Status.MISMATCH);
                }
            }
            default -> {
                // Presence is enough.
            }
        }
        return new Match(real, statuses);
    }

    // ---- orientation / lookup ----------------------------------------------------------------

    /** Armor stand yaw as one of eight 45° octants. */
    public static int standYaw(float yaw) {
        // Adding 22.5 centres each octant on a multiple of 45°, so 22.4° falls in octant 0 and
        // 22.5° in 1; floorMod maps the -180° end to 0–7.
        return Math.floorMod(Mth.floor((Mth.wrapDegrees(yaw) + 22.5F) / 45F), 8);
    }

    /**
     * Most likely the same physical entity: same type, close to the schematic position (hanging
     * entities by facing and bounding box center).
     */
    @Nullable
    private static Entity findReal(Level world, Entity reference, Kind kind) {
        Vec3 at = reference.position();
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;

        // Cushions must sit almost exactly in place; other kinds get a looser tolerance.
        double across = kind == Kind.CUSHION ? 0.05 : 0.35;
        double up = kind == Kind.CUSHION ? 0.05 : 0.75;

        for (Entity entity : world.getEntities((Entity) null, reference.getBoundingBox().inflate(0.75),
            e -> e.getType() == reference.getType() && !e.isRemoved())) {
            if (kind == Kind.ITEM_FRAME || kind == Kind.PAINTING) {
                // Hanging entities identify by attachment face and bounding box center.
                HangingEntity want = (HangingEntity) reference;
                HangingEntity have = (HangingEntity) entity;
                // 0.01 is 0.1 squared: centres must agree within a tenth of a block, and the first
                // such entity is returned at once.
                if (have.getDirection() == want.getDirection()
                    && have.getBoundingBox().getCenter().distanceToSqr(want.getBoundingBox().getCenter()) <= 0.01) {
                    return entity;
                }
                continue;
            }

            Vec3 pos = entity.position();
            double dx = pos.x - at.x;
            double dz = pos.z - at.z;

            // Outside the horizontal radius or height band is skipped; among the rest the nearest
            // by full distance wins.
            if (dx * dx + dz * dz > across * across || Math.abs(pos.y - at.y) > up) {
                continue;
            }

            double distance = pos.distanceToSqr(at);
            if (distance < bestDistance) {
                best = entity;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Mutable list of size copies of status, so callers can set entries.
     */
    private static List<Status> all(int size, Status status) {
        List<Status> out = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            out.add(status);
        }

        return out;
    }
}

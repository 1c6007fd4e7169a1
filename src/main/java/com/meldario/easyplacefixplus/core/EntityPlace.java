package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.util.Chat;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.util.EasyPlaceUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.Cushion;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Easy Place for schematic entities: the ghost under the crosshair is placed
 * with its matching item (armor stands, cushions, item frames, paintings, end
 * crystals, minecarts), and the content and rotation of real item frames are
 * brought in line with the schematic.
 *
 * Entities are aimed by the gaze: the scan returns the nearest unsatisfied
 * schematic ghost on the segment the crosshair points along, unless a real
 * block or a nearer schematic cell is in front of it.
 *
 * The turn towards the wanted yaw goes through {@link LookSpoof} together
 * with {@link Pacing}.
 *
 * Every entity is attempted at most {@link #MAX_TRIES} times in a row; after
 * that the ghost rests for {@link #REST_MS} before it is tried again.
 */
@Environment(EnvType.CLIENT)
public final class EntityPlace {
    // a spawned or moved entity reaches the client a few ticks late, so the
    // next sighting of the same ghost must wait before another click goes out
    private static final long SPAWN_WAIT_MS = 750L;
    private static final long INTERACT_WAIT_MS = 350L;
    // the same ghost is attempted at most this many times; after that it is
    // left alone for REST_MS and only then tried again.
    private static final int MAX_TRIES = 3;
    private static final long REST_MS = 10_000L;
    private record Attempt(long until, int tries, String state, boolean resting) { }
    private static final Map<Integer, Attempt> ATTEMPTS = new HashMap<>();
    // ghosts we already told the player about: the look runs every tick and a
    // skip message is posted once per ghost, not once per frame. Keyed by
    // type+cell+reason, never by state.
    private static final Set<String> TOLD = new HashSet<>();

    /** The ghost the gaze points at and the real-world match for it. */
    private record Target(Entity ghost, SchematicEntities.Kind kind,
                          SchematicEntities.Match match, double distance) { }

    private record Action(String what, @Nullable Predicate<ItemStack> item, ItemStack sample,
                          @Nullable Float yaw, @Nullable BlockHitResult hit,
                          @Nullable Entity entity, boolean sneak, long waitMs) { }

    private record Skip(String reasonKey) { }

    private EntityPlace() { }

    public static void clear() {
        ATTEMPTS.clear();
        TOLD.clear();
    }

    /** Works the entity ghost under the gaze; {@code true} while staging is in progress. */
    public static boolean run() {
        if (!EasyPlaceModule.isActive() || !FixConfigs.EP_ENTITIES.getBooleanValue()) {
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        WorldSchematic schematic = schematicWorld();
        if (player == null || level == null || schematic == null || mc.gameMode == null) {
            return false;
        }

        Target target = aim(mc, player, level, schematic);
        if (target == null) {
            return false;
        }
        Entity ghost = target.ghost();
        BlockPos at = BlockPos.containing(ghost.position());
        String state = stateOf(target.match());
        long now = Util.getMillis();
        Attempt attempt = ATTEMPTS.get(ghost.getId());
        // A resting ghost returns false here so that other placement can go ahead during the rest;
        // a ghost waiting on a click returns true and holds staging.
        if (attempt != null && now < attempt.until()) {
            // the answer to the last click is still pending
            return !attempt.resting();
        }

        Object plan = plan(level, player, target);
        if (plan instanceof Skip skip) {
            tell(ghost, at, skip.reasonKey());
            return false;
        }
        if (!(plan instanceof Action action)) {
            EpDebug.say("сущность " + ghost.getType() + " " + EpDebug.at(at)
                + ": нечего делать, в мире " + (target.match().real() == null ? "пусто" : target.match().statuses()));
            return false;
        }

        // The try count carries over only while the real world looks the same as at the last click
        // and the rest window after it has not run out; any change in state starts the count again
        // at zero.
        int tries = attempt != null && attempt.state().equals(state) && now < attempt.until() + REST_MS
            ? attempt.tries() : 0;
        // The rest entry starts with zero tries, so once REST_MS is up the ghost gets MAX_TRIES
        // fresh attempts.
        if (tries >= MAX_TRIES) {
            // exhausted: rest the ghost for REST_MS instead of giving up for good
            ATTEMPTS.put(ghost.getId(), new Attempt(now + REST_MS, 0, state, true));
            tell(ghost, at, "gave_up");
            return false;
        }
        // click still out: its answer may be one tick away
        if (AutoPlaceState.isConfirmationPending(at, level.getBlockState(at),
            FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            EpDebug.say("сущность " + ghost.getType() + " " + EpDebug.at(at)
                + ": клетка ждёт подтверждения");
            return true;
        }
        if (Pacing.tooSoon()) {
            return true;
        }
        InteractionHand hand = action.item() == null
            ? InteractionHand.MAIN_HAND
            : take(mc, player, action.item(), action.sample());
        if (hand == null) {
            tellMissing(ghost, at, action.sample());
            return true;
        }

        float yaw = action.yaw() != null ? action.yaw() : player.getYRot();
        LookSpoof.Pose pose = Pacing.pose(player,
            new LookSpoof.Pose(yaw, player.getXRot(), action.sneak()));
        // Entities that face a direction are clicked only once the spoofed yaw falls in the same
        // snapped bucket as the wanted one; cushions use the four compass directions, other kinds
        // use the stand steps.
        if (action.yaw() != null && !facesLike(target.kind(), pose.yaw(), action.yaw())) {
            // still turning: wait, then click
            tell(ghost, at, "turn");
            return true;
        }
        // the pose first goes out with a movement packet, the click follows later
        if (PoseAhead.deferring(player, pose)) {
            EpDebug.say("сущность " + ghost.getType() + " " + EpDebug.at(at)
                + ": угол уйдёт пакетом движения");
            return true;
        }
        EpDebug.say("сущность " + action.what() + " " + EpDebug.at(at));
        boolean done = PoseAhead.applied(player, pose, () -> AutoPlaceState.ownClick(() -> {
            if (action.entity() != null) {
                Entity entity = action.entity();
                EntityHitResult hit = new EntityHitResult(entity, entity.getBoundingBox().getCenter());
                return mc.gameMode.interact(player, entity, hit, hand).consumesAction();
            }
            return mc.gameMode.useItemOn(player, hand, action.hit()).consumesAction();
        }));
        // Pacing is marked and the attempt recorded even when the click was not consumed, so a
        // failed click still counts towards MAX_TRIES.
        Pacing.mark();
        ATTEMPTS.put(ghost.getId(), new Attempt(now + action.waitMs(), tries + 1, state, false));
        // The map is pruned only when it grows past 512 entries, and only entries whose wait and
        // rest window are both over are dropped.
        if (ATTEMPTS.size() > 512) {
            ATTEMPTS.entrySet().removeIf(entry -> entry.getValue().until() + REST_MS < now);
        }
        if (done && Configs.Generic.EASY_PLACE_SWING_HAND.getBooleanValue()) {
            player.swing(hand, SwingAnimation.DEFAULT, false);
        }
        return true;
    }

    /**
     * The ghost the look points at. The segment is clipped against real blocks too:
     * the click only ever lands on the nearer surface, so an entity staged behind
     * stone is unreachable no matter how precisely the gaze is laid on it.
     */
    @Nullable
    private static Target aim(Minecraft mc, LocalPlayer player, ClientLevel level, WorldSchematic schematic) {
        double range = EasyPlaceUtils.getValidBlockRange(mc);
        Vec3 eyes = player.getEyePosition(1.0F);
        Vec3 end = eyes.add(player.getViewVector(1.0F).scale(range));

        Target best = null;
        int candidates = 0;
        int hits = 0;
        int satisfied = 0;
        for (Entity ghost : schematic.getEntities((Entity) null, new AABB(eyes, end).inflate(1.0),
            (Entity e) -> SchematicEntities.kind(e) != null)) {
            ++candidates;
            // ghosts outside the render layer range are ignored
            if (!DataManager.getRenderLayerRange().isPositionWithinRange(BlockPos.containing(ghost.position()))) {
                continue;
            }
            // The box is grown by one pixel on each side, so thin ghosts such as frames can still
            // be aimed at.
            Optional<Vec3> hit = ghost.getBoundingBox().inflate(1.0 / 16).clip(eyes, end);
            if (hit.isEmpty()) {
                continue;
            }
            ++hits;
            double distance = hit.get().distanceTo(eyes);
            // Ghosts farther than the current best are skipped before matching, so the real-world
            // lookup runs only for nearer candidates.
            if (best != null && distance >= best.distance()) {
                continue;
            }
            SchematicEntities.Match match = SchematicEntities.match(level, ghost);
            if (match.satisfied()) {
                ++satisfied;
                continue;
            }
            best = new Target(ghost, SchematicEntities.kind(ghost), match, distance);
        }
        if (best == null) {
            if (hits > 0) {
                EpDebug.say("сущность: под прицелом голограмм " + hits + " из " + candidates
                    + ", все на месте");
            }
            return null;
        }

        // a real block in front of the ghost takes the click
        BlockHitResult wall = level.clip(new ClipContext(eyes, end,
            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // The 0.001 margin keeps a wall that touches the ghost's box at the same spot from
        // blocking it.
        if (wall.getType() == HitResult.Type.BLOCK && wall.getLocation().distanceTo(eyes) < best.distance() - 1.0E-3) {
            EpDebug.say("сущность " + best.ghost().getType() + ": заслоняет блок "
                + EpDebug.at(wall.getBlockPos()));
            return null;
        }
        // a schematic cell that is nearer than the ghost is handled first
        BlockHitResult cell = StateRepair.target(mc);
        if (cell != null && cell.getLocation().distanceTo(eyes) < best.distance() - 1.0E-3) {
            EpDebug.say("сущность " + best.ghost().getType() + ": ближе клетка схемы "
                + EpDebug.at(cell.getBlockPos()));
            return null;
        }
        return best;
    }

    @Nullable
    private static Object plan(ClientLevel level, LocalPlayer player, Target target) {
        Entity ghost = target.ghost();
        Entity real = target.match().real();

        if (target.kind() == SchematicEntities.Kind.ITEM_FRAME) {
            ItemFrame want = (ItemFrame) ghost;
            if (real == null) {
                return hanging(level, want, SchematicEntities.frameItem(want), "рамка");
            }
            ItemFrame have = (ItemFrame) real;
            ItemStack content = want.getItem();
            if (content.isEmpty()) {
                // An empty frame in the schematic asks for nothing once a real frame is there,
                // whatever the real frame holds.
                return null;
            }
            if (have.getItem().isEmpty()) {
                return new Action("предмет в рамку",
                    stack -> ItemData.same(stack, content),
                    content.copyWithCount(1), null, null, have, false, INTERACT_WAIT_MS);
            }
            // A frame that holds a different item is left alone; only matching content is rotated.
            if (ItemData.same(have.getItem(), content) && have.getRotation() != want.getRotation()) {
                // a click on a filled frame rotates its item, no item needed
                return new Action("поворот предмета в рамке",
                    null, ItemStack.EMPTY, null, null, have, false, INTERACT_WAIT_MS);
            }
            return null;
        }

        if (real != null) {
            // a real entity is already there: it is left alone
            return null;
        }
        return switch (target.kind()) {
            case ARMOR_STAND -> stand(level, ghost);
            case CUSHION -> cushion(level, player, (Cushion) ghost);
            case PAINTING -> painting(level, player, (Painting) ghost);
            case END_CRYSTAL -> crystal(level, ghost);
            case MINECART -> minecart(level, ghost);
            case BOAT -> new Skip("boat");
            default -> null;
        };
    }

    @Nullable
    private static Action stand(ClientLevel level, Entity ghost) {
        Vec3 p = ghost.position();
        // The ghost's y is rounded up with a small tolerance, so a stand standing at y = 64.00005
        // still counts as cell 64 rather than 65.
        BlockPos at = BlockPos.containing(p.x, Math.ceil(p.y - 1.0E-4), p.z);
        AABB box = EntityTypes.ARMOR_STAND.getDimensions()
            .makeBoundingBox(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        if (!level.noCollision(null, box) || !level.getEntities((Entity) null, box).isEmpty()) {
            return null;
        }
        BlockHitResult hit = support(level, at);
        if (hit == null) {
            return null;
        }
        // The stand's yaw is the ghost's yaw turned by 180 degrees.
        return new Action("стойка", stack -> stack.is(Items.ARMOR_STAND), new ItemStack(Items.ARMOR_STAND),
            ghost.getYRot() + 180.0F, hit, null, needsSneak(level, hit), SPAWN_WAIT_MS);
    }

    @Nullable
    private static Object cushion(ClientLevel level, LocalPlayer player, Cushion ghost) {
        Vec3 p = ghost.position();
        AABB spawn = EntityTypes.CUSHION.getSpawnAABB(p);
        if (!Cushion.canBePlacedAt(level, spawn) || !level.getEntitiesOfClass(Cushion.class, spawn).isEmpty()) {
            return null;
        }
        BlockPos support = BlockPos.containing(p.x, p.y - 0.001, p.z);
        Vec3 click = p;
        // Only supports in this tag need a visible point on the top face; any other support is
        // clicked at the ghost's own position.
        if (level.getBlockState(support).is(BlockTags.CUSHION_USES_COLLISION_SHAPE)) {
            click = seenTop(level, player, support, p.y);
            if (click == null) {
                // no point of the top face is visible from the eye
                return new Skip("cushion_view");
            }
        }
        ItemStack item = new ItemStack(Items.CUSHION.pick(ghost.getColor()));
        BlockHitResult hit = new BlockHitResult(click, Direction.UP, support, false);
        return new Action("подушка", stack -> stack.is(item.getItem()), item,
            Direction.fromYRot(ghost.getYRot()).toYRot(), hit, null, needsSneak(level, hit), SPAWN_WAIT_MS);
    }

    /**
     * A point at height {@code y} on the top face of the support's collision
     * shape that the eye reaches through that shape; of all such points the
     * one nearest to their middle.
     */
    @Nullable
    private static Vec3 seenTop(ClientLevel level, LocalPlayer player, BlockPos pos, double y) {
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        Vec3 eye = player.getEyePosition();
        List<Vec3> seen = new ArrayList<>();
        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 16; ++j) {
                Vec3 at = new Vec3(pos.getX() + (i + 0.5) / 16.0, y, pos.getZ() + (j + 0.5) / 16.0);
                // The segment runs 0.001 past the sample point, so a clip that lands right on the
                // point still counts as a hit.
                BlockHitResult hit = shape.clip(eye, at.add(at.subtract(eye).normalize().scale(1.0E-3)), pos);
                // A sample counts as seen only when the first face the ray meets is the top face
                // and it lies at height y; a hit on a side or on a higher part means the point is
                // hidden.
                if (hit != null && hit.getDirection() == Direction.UP && Math.abs(hit.getLocation().y - y) < 1.0E-4) {
                    seen.add(at);
                }
            }
        }
        if (seen.isEmpty()) {
            return null;
        }
        // Averaging the seen points and then taking the sample nearest that average keeps the
        // click on a real sample point even when the seen area is not convex.
        Vec3 middle = seen.stream().reduce(Vec3.ZERO, Vec3::add).scale(1.0 / seen.size());
        return seen.stream().min(Comparator.comparingDouble(seenAt -> seenAt.distanceToSqr(middle))).orElseThrow();
    }

    /**
     * A frame is placed on the block behind the ghost, once a frame of the
     * same kind would survive at the ghost's position.
     */
    @Nullable
    private static Action hanging(ClientLevel level, HangingEntity ghost, ItemStack item, String what) {
        BlockPos pos = ghost.getPos();
        Direction face = ghost.getDirection();
        HangingEntity probe = ghost instanceof GlowItemFrame
            ? new GlowItemFrame(level, pos, face)
            : new ItemFrame(level, pos, face);
        // A probe frame of the same kind is built only to test survival at the ghost's spot; it is
        // never added to the world.
        if (!probe.survives()) {
            return null;
        }
        BlockHitResult hit = faceHit(level, pos.relative(face.getOpposite()), face);
        return new Action(what, stack -> stack.is(item.getItem()), item, null, hit, null,
            needsSneak(level, hit), SPAWN_WAIT_MS);
    }

    /**
     * The painting needs the survivable anchor it was snapped for. The exact
     * variant is used when the player carries it (or in creative); otherwise a
     * plain painting is accepted, but only when the largest variant that fits
     * there has the wanted size.
     */
    private static Object painting(ClientLevel level, LocalPlayer player, Painting ghost) {
        Direction face = ghost.getDirection();
        Holder<PaintingVariant> variant = ghost.getVariant();
        BlockPos anchor = paintingAnchor(level, ghost, face, variant);
        if (anchor == null || !new Painting(level, anchor, face, variant).survives()) {
            return null;
        }

        int wanted = area(variant);
        int largest = 0;
        for (Holder<PaintingVariant> candidate
                : level.registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT).getTagOrEmpty(PaintingVariantTags.PLACEABLE)) {
            if (new Painting(level, anchor, face, candidate).survives()) {
                largest = Math.max(largest, area(candidate));
            }
        }
        Predicate<ItemStack> exact = stack -> stack.is(Items.PAINTING)
            && variant.equals(stack.get(DataComponents.PAINTING_VARIANT));
        Predicate<ItemStack> item = exact;
        if (!Hands.has(player, exact) && !player.hasInfiniteMaterials()) {
            // a plain painting takes one of the largest variants that fit,
            // so it only helps when that size is the wanted one
            if (largest != wanted) {
                return new Skip("painting_size");
            }
            item = stack -> stack.is(Items.PAINTING)
                && stack.get(DataComponents.PAINTING_VARIANT) == null;
        }
        ItemStack sample = new ItemStack(Items.PAINTING);
        // The variant is set on the sample only in creative, where take() may put this exact stack
        // into the hotbar.
        if (player.hasInfiniteMaterials()) {
            sample.set(DataComponents.PAINTING_VARIANT, variant);
        }
        BlockHitResult hit = faceHit(level, anchor.relative(face.getOpposite()), face);
        return new Action("картина", item, sample, null, hit, null, needsSneak(level, hit), SPAWN_WAIT_MS);
    }

    /**
     * The anchor the painting was placed from: recovered by matching the
     * hitbox centre of a probe painting against the schematic ghost's.
     */
    @Nullable
    private static BlockPos paintingAnchor(ClientLevel level, Painting ghost, Direction face,
                                           Holder<PaintingVariant> variant) {
        Vec3 centre = ghost.getBoundingBox().getCenter();
        Direction left = face.getCounterClockWise();
        // Probes up to six anchors: the ghost's own cell, then one block to the left and to the
        // right, on its row and the row below; the first anchor whose probe centre lands within
        // 0.01 of the ghost's centre wins.
        for (int up = 0; up >= -1; --up) {
            for (int side = 0; side <= 1; ++side) {
                // sign runs 1 then -1, so side 0 is probed twice; only side 1 gives two distinct
                // cells.
                for (int sign = 1; sign >= -1; sign -= 2) {
                    BlockPos anchor = ghost.getPos().relative(left, side * sign).above(up);
                    Painting probe = new Painting(level, anchor, face, variant);
                    if (probe.getBoundingBox().getCenter().distanceToSqr(centre) < 1.0E-4) {
                        return anchor;
                    }
                }
            }
        }
        return null;
    }

    private static int area(Holder<PaintingVariant> variant) {
        return variant.value().width() * variant.value().height();
    }

    @Nullable
    private static Action crystal(ClientLevel level, Entity ghost) {
        BlockPos at = BlockPos.containing(ghost.position());
        BlockPos base = at.below();
        BlockState state = level.getBlockState(base);
        // The crystal spot needs obsidian or bedrock below, an empty cell, and no entity in the
        // two-block column above the base.
        if (!(state.is(Blocks.OBSIDIAN) || state.is(Blocks.BEDROCK))
            || !level.isEmptyBlock(at) || !level.getEntities((Entity) null,
                new AABB(at.getX(), at.getY(), at.getZ(), at.getX() + 1, at.getY() + 2, at.getZ() + 1)).isEmpty()) {
            return null;
        }
        BlockHitResult hit = faceHit(level, base, Direction.UP);
        return new Action("кристалл края", stack -> stack.is(Items.END_CRYSTAL), new ItemStack(Items.END_CRYSTAL),
            null, hit, null, needsSneak(level, hit), SPAWN_WAIT_MS);
    }

    @Nullable
    private static Action minecart(ClientLevel level, Entity ghost) {
        BlockPos rail = BlockPos.containing(ghost.position());
        // The cart may sit inside the rail cell or just above it, so the cell below is tried too.
        if (!level.getBlockState(rail).is(BlockTags.RAILS)) {
            rail = rail.below();
            if (!level.getBlockState(rail).is(BlockTags.RAILS)) {
                return null;
            }
        }
        ItemStack item = ghost.getPickResult();
        if (item == null || item.isEmpty()) {
            return null;
        }
        BlockHitResult hit = faceHit(level, rail, Direction.UP);
        ItemStack sample = item.copyWithCount(1);
        return new Action("вагонетка", stack -> stack.is(sample.getItem()), sample,
            null, hit, null, false, SPAWN_WAIT_MS);
    }

    /** A solid face to click in order to place a stand at the cell: floor first. */
    @Nullable
    private static BlockHitResult support(ClientLevel level, BlockPos at) {
        BlockPos below = at.below();
        if (solid(level, below)) {
            return faceHit(level, below, Direction.UP);
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // Horizontal neighbours are tried in Direction.Plane.HORIZONTAL order, and the first
            // solid one wins.
            BlockPos neighbour = at.relative(side);
            if (solid(level, neighbour)) {
                return faceHit(level, neighbour, side.getOpposite());
            }
        }
        return null;
    }

    private static boolean solid(ClientLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A single snow layer counts as solid even though it can be replaced; thicker replaceable
        // states do not.
        boolean replaceable = state.canBeReplaced()
            && (!(state.getBlock() instanceof SnowLayerBlock) || state.getValue(SnowLayerBlock.LAYERS) <= 1);
        return !state.isAir() && !replaceable
            && !state.getShape(level, pos).isEmpty();
    }

    private static BlockHitResult faceHit(ClientLevel level, BlockPos pos, Direction face) {
        VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
        // A block with an empty shape is clicked on its full cube, so faceHit never returns a hit
        // without a point.
        AABB box = shape.isEmpty() ? new AABB(pos) : shape.bounds().move(pos);
        double x = (box.minX + box.maxX) / 2.0;
        double y = (box.minY + box.maxY) / 2.0;
        double z = (box.minZ + box.maxZ) / 2.0;
        switch (face) {
            case UP -> y = box.maxY;
            case DOWN -> y = box.minY;
            case NORTH -> z = box.minZ;
            case SOUTH -> z = box.maxZ;
            case WEST -> x = box.minX;
            case EAST -> x = box.maxX;
        }
        return new BlockHitResult(new Vec3(x, y, z), face, pos, false);
    }

    /**
     * A click on a container or workstation opens it instead, same as for any
     * block — sneaking is the vanilla way around that.
     */
    private static boolean needsSneak(ClientLevel level, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        return Interactive.opensScreen(level, pos, state) || Interactive.eatsRightClick(level, pos, state);
    }

    private static boolean facesLike(SchematicEntities.Kind kind, float have, float wanted) {
        if (kind == SchematicEntities.Kind.CUSHION) {
            // Cushions compare only the compass direction the two yaws fall into.
            return Direction.fromYRot(have) == Direction.fromYRot(wanted);
        }
        return SchematicEntities.standYaw(have) == SchematicEntities.standYaw(wanted);
    }

    /** The hand holding a matching item; in creative the sample is put into the selected hotbar slot. */
    @Nullable
    private static InteractionHand take(Minecraft mc, LocalPlayer player,
                                        Predicate<ItemStack> item, ItemStack sample) {
        InteractionHand hand = Hands.with(player, item);
        if (hand == null && player.hasInfiniteMaterials() && !sample.isEmpty() && mc.gameMode != null) {
            int slot = player.getInventory().getSelectedSlot();
            ItemStack stack = sample.copyWithCount(1);
            player.getInventory().setItem(slot, stack);
            // Hotbar slots 0 to 8 are container slots 36 to 44 of the player inventory menu; slot
            // 2, for example, is sent as 38.
            mc.gameMode.handleCreativeModeItemAdd(stack, 36 + slot);
            return InteractionHand.MAIN_HAND;
        }
        return hand;
    }

    private static String stateOf(SchematicEntities.Match match) {
        Entity real = match.real();
        if (real instanceof ItemFrame frame) {
            return "frame:" + frame.getItem().getItem() + ":" + frame.getRotation();
        }
        return real == null ? "none" : "present:" + match.statuses();
    }

    /**
     * Posts one skip-reason message per ghost: the look runs every tick, and
     * the same blocking ghost would otherwise print itself 20 times a second.
     */
    private static void tell(Entity ghost, BlockPos at, String reasonKey) {
        EpDebug.say("сущность " + ghost.getType() + " " + EpDebug.at(at) + ": " + reasonKey);
        if (remember(ghost, at, reasonKey)) {
            Chat.send(Chat.tr("easyplacefixplus.message.ep_entity_skip",
                Chat.WARN, ghost.getType().getDescription(),
                at.getX(), at.getY(), at.getZ(),
                Component.translatable("easyplacefixplus.message.ep_entity_reason." + reasonKey)));
        }
    }

    private static void tellMissing(Entity ghost, BlockPos at, ItemStack item) {
        EpDebug.say("сущность " + ghost.getType() + " " + EpDebug.at(at) + ": нет предмета "
            + item.getItem());
        if (remember(ghost, at, "item")) {
            Chat.send(Chat.tr("easyplacefixplus.message.ep_entity_missing_item",
                Chat.WARN, ghost.getType().getDescription(),
                at.getX(), at.getY(), at.getZ(), item.getHoverName()));
        }
    }

    /** @return true the first time this ghost is reported. */
    private static boolean remember(Entity ghost, BlockPos at, String what) {
        // A full reset at 256 entries means already reported ghosts can be reported once more
        // after a reset.
        if (TOLD.size() > 256) {
            TOLD.clear();
        }
        return TOLD.add(ghost.getType() + "@" + at.asLong() + ":" + what);
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError ignored) {
            // no schematic world available: the feature stays dormant
            return null;
        }
    }
}

package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.LayerMode;
import fi.dy.masa.malilib.util.position.IntBoundingBox;
import fi.dy.masa.malilib.util.position.LayerRange;

import it.unimi.dsi.fastutil.longs.Long2ObjectArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BigDripleafBlock;
import net.minecraft.world.level.block.BigDripleafStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * Support handling for schematic ghost blocks:
 * <ul>
 *   <li>{@link #hidden(BlockPos)} /
 *       {@link #unsupported(BlockState, BlockState, BlockPos, net.minecraft.world.level.BlockGetter, net.minecraft.world.level.BlockGetter)}
 *       tell whether a ghost could not survive in the client world, even once its unplaced same-kind
 *       neighbours from the schematic were placed.</li>
 *   <li>{@link #isSupportCell(int, int, int)} reports cells just outside the render layer range that hold up
 *       a ghost inside it, so they can be drawn as well. {@link #rawWithinRange} gives the range check
 *       without them.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class GhostSupport {

    private GhostSupport() {}

    // ---------------------------------------------------------------------------------------------------
    // The support cells: a cached snapshot, rebuilt whole and published in one volatile write, so a reader
    // never sees a partly-filled set.
    // ---------------------------------------------------------------------------------------------------

    private static final int RECOMPUTE_GAP_TICKS = 10;
    private static final int PERIODIC_TICKS = 40;
    /** Periodic rescans only happen while the last scan covered fewer positions than this. */
    private static final long PERIODIC_SCAN_LIMIT = 300_000;
    /** Position budget of one scan; once used up, no further x columns are scanned. */
    private static final long MAX_SCAN = 4_000_000;

    /**
     * The full support set plus the same cells grouped by chunk column, each array sorted; both
     * are built together and never changed after publishing, so readers may share them without
     * locks.
     */
    private record Snapshot(LongOpenHashSet cells, Long2ObjectOpenHashMap<long[]> byChunk) {
        static final Snapshot EMPTY = new Snapshot(new LongOpenHashSet(), new Long2ObjectOpenHashMap<>());
    }

    /**
     * Replaced only as a whole in publish(); readers copy the reference once so the set and the
     * chunk map they read stay consistent with each other.
     */
    private static volatile Snapshot snapshot = Snapshot.EMPTY;

    /** Render-stat counters (see {@link #countCulled}/{@link #countDrawn}). */
    private static final AtomicInteger CULLED = new AtomicInteger();
    private static final AtomicInteger DRAWN = new AtomicInteger();

    /** True while the support cells must be ignored: during our own scan and raw range checks. */
    private static final ThreadLocal<Boolean> BYPASS = ThreadLocal.withInitial(() -> false);

    /**
     * Volatile because onBlockChanged and markDirty may set it from outside the tick; the tick
     * clears it before computing, so a set during the compute survives to the next run.
     */
    private static volatile boolean dirty = true;
    private static long tick;
    /**
     * Half of Long.MIN_VALUE so that tick - lastCompute cannot overflow on the first ticks; the
     * first compute is then never held back by the gap.
     */
    private static long lastCompute = Long.MIN_VALUE / 2;
    private static long lastScanned;
    private static String lastSignature = "";

    // ---------------------------------------------------------------------------------------------------
    // Active unless Layerlist is loaded; the system property forces it on anyway.
    // ---------------------------------------------------------------------------------------------------

    public static final boolean HERE = !FabricLoader.getInstance().isModLoaded("layerlist")
            || Boolean.getBoolean("easyplacefixplus.ghostSupportWithHud");

    public static boolean hideUnsupported() { return HERE && FixConfigs.GHOST_HIDE_UNSUPPORTED.getBooleanValue(); }

    public static boolean supportFromLayers() { return HERE && FixConfigs.GHOST_SUPPORT_FROM_LAYERS.getBooleanValue(); }

    // ---------------------------------------------------------------------------------------------------
    // Contraption-aware survival. A ghost may be held up by neighbouring ghosts of the same kind that are not
    // placed yet, so those are read into an overlay of the client world, one at a time and then jointly.
    // Capped by a depth and a budget so long chains stay bounded.
    // ---------------------------------------------------------------------------------------------------

    /** Maximum depth of the support chain that is followed. */
    private static final int MAX_CHAIN = 64;
    /** Per-query cap on the survival checks. */
    private static final int CHECK_BUDGET = 256;

    /** The view the {@link #READER} proxy currently delegates to. */
    private static final ThreadLocal<BlockGetter> VIEW = new ThreadLocal<>();

    /**
     * A LevelReader backed by whatever BlockGetter VIEW holds on the calling thread, so canSurvive
     * can be asked against an Overlay. Only the single-position reads, height and min Y are
     * forwarded; other abstract methods throw, and interface default methods run their own bodies
     * against the proxy so they reach the forwarded reads.
     */
    private static final LevelReader READER = (LevelReader) Proxy.newProxyInstance(
            LevelReader.class.getClassLoader(), new Class<?>[]{LevelReader.class},
            (proxy, method, args) -> {
                BlockGetter view = VIEW.get();
                int arity = args == null ? 0 : args.length;
                switch (method.getName()) {
                    case "getBlockState" -> { if (arity == 1) return view.getBlockState((BlockPos) args[0]); }
                    case "getFluidState" -> { if (arity == 1) return view.getFluidState((BlockPos) args[0]); }
                    case "getBlockEntity" -> { if (arity == 1) return view.getBlockEntity((BlockPos) args[0]); }
                    case "getHeight" -> { if (arity == 0) return view.getHeight(); }
                    case "getMinY" -> { if (arity == 0) return view.getMinY(); }
                    case "isClientSide" -> { return true; }
                    // Identity semantics, matching hashCode, so the proxy behaves as one distinct
                    // object in maps.
                    case "equals" -> { return proxy == args[0]; }
                    case "hashCode" -> { return System.identityHashCode(proxy); }
                    case "toString" -> { return "easyplacefixplus support view"; }
                    default -> { /* a default method of LevelReader: run its real body against the proxy */ }
                }
                // Any non-default method not matched above, or matched with another arity, ends
                // here and throws; canSurvive catches that and treats the block as surviving.
                if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
                throw new UnsupportedOperationException(method.getName());
            });

    /** Survival against any block view; views that are not a {@link LevelReader} go through {@link #READER}. */
    private static boolean canSurvive(BlockState state, BlockGetter world, BlockPos pos) {
        if (world instanceof LevelReader level) {
            try {
                return state.canSurvive(level, pos);
            } catch (RuntimeException | LinkageError e) {
                return true;  // an uncheckable shape must not hide a block outright
            }
        }
        // Saved and restored rather than cleared, because supported() nests canSurvive calls on
        // the same thread.
        BlockGetter previous = VIEW.get();
        VIEW.set(world);
        try {
            return state.canSurvive(READER, pos);
        } catch (RuntimeException | LinkageError e) {
            return true;
        } finally {
            VIEW.set(previous);
        }
    }

    /** True when the schematic block is still missing at {@code pos} and could not survive there, even with its
     *  unplaced same-kind neighbours from the schematic. */
    public static boolean unsupported(BlockState schematic, BlockState client, BlockPos pos, BlockGetter world, BlockGetter schematicWorld) {
        // Nothing to hide for air, for a block already placed exactly as wanted, or when the
        // client cell is occupied by something not replaceable.
        if (schematic.isAir() || client == schematic || !free(client))
            return false;
        // A fresh one-element budget array is shared by reference through the whole recursion, so
        // all branches of one query draw from the same 256 checks.
        return !supported(schematic, pos.immutable(), world, schematicWorld, null, MAX_CHAIN, new int[] { CHECK_BUDGET });
    }

    /** A cell a ghost block can be placed into. */
    private static boolean free(BlockState state) {
        return state.isAir() || state.canBeReplaced();
    }

    /** Blocks that may hold each other up: the same block, two growing plants, or two dripleaf parts. */
    private static boolean sameKind(BlockState first, BlockState second) {
        Block one = first.getBlock();
        Block two = second.getBlock();
        return one == two
            || (one instanceof GrowingPlantBlock && two instanceof GrowingPlantBlock)
            || (one instanceof BigDripleafBlock || one instanceof BigDripleafStemBlock)
                && (two instanceof BigDripleafBlock || two instanceof BigDripleafStemBlock);
    }

    /** Can {@code state} survive at {@code pos}, possibly once its unplaced same-kind neighbours are placed? */
    private static boolean supported(BlockState state, BlockPos pos, BlockGetter world, BlockGetter schematic, @Nullable BlockPos from, int depth, int[] budget) {
        // Decremented before any work, so every call, including recursive ones, costs one unit;
        // when exhausted the answer is "supported", erring toward showing the ghost.
        if (--budget[0] < 0)
            return true;  // out of budget: hide nothing
        if (canSurvive(state, world, pos))
            return true;
        if (depth <= 0)
            return false;

        // Try each unplaced same-kind neighbour alone; collect them all for a joint reading.
        Overlay all = null;
        for (Direction dir : Direction.values()) {
            BlockPos near = pos.relative(dir);
            // The caller's own position is skipped so two neighbours cannot prove each other
            // standing in a loop of length two.
            if (near.equals(from))
                continue;  // never read a thing against its own support
            BlockState kin = schematic.getBlockState(near);
            if (kin.isAir() || !sameKind(state, kin))
                continue;
            BlockState have = world.getBlockState(near);
            if (have == kin || !free(have))
                continue;  // already real, or the cell is taken

            // A single neighbour is enough if the block survives with just that neighbour added
            // and the neighbour itself is supported, one level deeper and with this cell as its
            // excluded source.
            if (canSurvive(state, new Overlay(world).put(near, kin), pos)
                    // the neighbour must itself be able to stand
                    && supported(kin, near, world, schematic, pos, depth - 1, budget))
                return true;
            (all == null ? (all = new Overlay(world)) : all).put(near, kin);
        }
        // A joint reading only makes sense with at least two candidates; with one, the single test
        // above already covered it.
        if (all == null || all.size() < 2 || !canSurvive(state, all, pos))
            return false;
        // Held up only by all neighbours together: each of them must be able to stand as well.
        for (Long2ObjectMap.Entry<BlockState> entry : all.overrides.long2ObjectEntrySet()) {
            if (!supported(entry.getValue(), BlockPos.of(entry.getLongKey()), world, schematic, pos, depth - 1, budget))
                return false;
        }
        return true;
    }

    /** A read-only view of another view with a few cells replaced by given block states. */
    private static final class Overlay implements BlockGetter {
        private final BlockGetter base;
        /**
         * A small array map because at most six neighbours are ever added; keys are packed
         * BlockPos longs.
         */
        private final Long2ObjectArrayMap<BlockState> overrides = new Long2ObjectArrayMap<>(4);

        Overlay(BlockGetter base) { this.base = base; }

        Overlay put(BlockPos pos, BlockState state) { overrides.put(pos.asLong(), state); return this; }

        int size() { return overrides.size(); }

        @Override
        public BlockState getBlockState(BlockPos cell) {
            BlockState state = overrides.get(cell.asLong());
            return state != null ? state : base.getBlockState(cell);
        }

        @Override
        public FluidState getFluidState(BlockPos cell) {
            BlockState overridden = overrides.get(cell.asLong());
            return overridden != null ? overridden.getFluidState() : base.getFluidState(cell);
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos cell) {
            // An overridden cell reports no block entity, since the placed state is hypothetical.
            return overrides.containsKey(cell.asLong()) ? null : base.getBlockEntity(cell);
        }

        @Override
        public int getHeight() {
            return base.getHeight();
        }

        @Override
        public int getMinY() {
            return base.getMinY();
        }
    }

    /** Should the ghost at this position be hidden? */
    public static boolean hidden(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (!hideUnsupported() || mc.level == null || schematicWorld == null)
            return false;
        return unsupported(schematicWorld.getBlockState(pos), mc.level.getBlockState(pos), pos, mc.level, schematicWorld);
    }

    // ---------------------------------------------------------------------------------------------------
    // The layer-range override.
    // ---------------------------------------------------------------------------------------------------

    /** True if the position is a support cell the layer range would otherwise exclude. */
    public static boolean isSupportCell(int x, int y, int z) {
        Snapshot current = snapshot;
        // The cheap empty check comes first; BYPASS makes the range test see only the real layer
        // range during compute and rawWithinRange.
        return !current.cells().isEmpty() && supportFromLayers() && !BYPASS.get() && current.cells().contains(BlockPos.asLong(x, y, z));
    }

    /** Support cells within the given chunk column, sorted. */
    public static long[] cellsInChunk(int chunkX, int chunkZ) {
        long[] cells = supportFromLayers() ? snapshot.byChunk().get(chunkKey(chunkX, chunkZ)) : null;
        // A missing column yields a new empty array; otherwise the shared sorted array is
        // returned, which callers must not modify.
        return cells == null ? new long[0] : cells;
    }

    /** The layer range check without the support cells. */
    public static boolean rawWithinRange(LayerRange range, int x, int y, int z) {
        BYPASS.set(true);
        try {
            return range.isPositionWithinRange(x, y, z);
        } finally {
            // Reset to false, not restored, so these calls must not be nested inside a compute
            // that also relies on BYPASS.
            BYPASS.set(false);
        }
    }

    // ---------------------------------------------------------------------------------------------------
    // Cache lifecycle and statistics.
    // ---------------------------------------------------------------------------------------------------

    /** Something the cache depends on changed outright (placement load, rendering toggles…). */
    public static void markDirty() {
        dirty = true;
    }

    /** Counts one culled block. */
    public static void countCulled() { CULLED.incrementAndGet(); }

    /** Counts one drawn block. */
    public static void countDrawn() { DRAWN.incrementAndGet(); }

    /** Returns the culled and drawn counts and resets them. */
    public static int[] takeStats() { return new int[] { CULLED.getAndSet(0), DRAWN.getAndSet(0) }; }

    public static int supportCount() { return snapshot.cells().size(); }

    public static void onClientTick(Minecraft mc) {
        tick++;
        // With layer mode ALL every cell is already in range, so there are no support cells to
        // find.
        boolean on = supportFromLayers() && mc.level != null && mc.player != null
                && DataManager.getRenderLayerRange().getLayerMode() != LayerMode.ALL;
        if (!on) {
            lastSignature = "";
            publish(Snapshot.EMPTY);
            return;
        }
        String signature = layerSignature();
        if (!signature.equals(lastSignature)) {  // range or placement change detected
            lastSignature = signature;
            dirty = true;
        }
        // Periodic rescans pick up changes no event reports, but only for small scans, so large
        // placements are rescanned only when something marks them dirty.
        if (!dirty && tick - lastCompute >= PERIODIC_TICKS && lastScanned < PERIODIC_SCAN_LIMIT)
            dirty = true;
        // At most one compute per 10 ticks even when dirty keeps being set.
        if (!dirty || tick - lastCompute < RECOMPUTE_GAP_TICKS)
            return;
        dirty = false;  // markDirty() later in the compute is NOT lost
        lastCompute = tick;
        publish(compute(mc.level));
    }

    /** Everything the support-cell test depends on but that no event pushes. */
    private static String layerSignature() {
        LayerRange range = DataManager.getRenderLayerRange();
        StringBuilder signature = new StringBuilder()
                .append(range.getLayerMode()).append(':').append(range.getAxis()).append(':')
                .append(range.getLayerSingle()).append(':').append(range.getLayerAbove()).append(':')
                .append(range.getLayerBelow()).append(':').append(range.getLayerRangeMin()).append(':')
                .append(range.getLayerRangeMax());
        for (SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            signature.append('|').append(placement.getOrigin()).append(placement.getRotation())
                    .append(placement.getMirror()).append(placement.isEnabled()).append(placement.isRenderingEnabled());
        }
        return signature.toString();
    }

    // ---------------------------------------------------------------------------------------------------
    // Computing the cache from the schematic.
    // ---------------------------------------------------------------------------------------------------

    private static Snapshot compute(ClientLevel level) {
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        lastScanned = 0;
        if (schematicWorld == null)
            return Snapshot.EMPTY;

        LayerRange range = DataManager.getRenderLayerRange();
        Direction up = Direction.get(Direction.AxisDirection.POSITIVE, range.getAxis());
        Direction[] sides = { up, up.getOpposite() };
        LongOpenHashSet cells = new LongOpenHashSet();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        long budget = MAX_SCAN;

        BYPASS.set(true);
        try {
            for (SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
                if (!placement.isEnabled() || !placement.isRenderingEnabled())
                    continue;
                for (Box box : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
                    if (box.getPos1() == null || box.getPos2() == null)
                        continue;
                    IntBoundingBox clamped = range.getClampedRenderBoundingBox(
                            IntBoundingBox.createProper(box.getPos1().getX(), box.getPos1().getY(), box.getPos1().getZ(),
                                    box.getPos2().getX(), box.getPos2().getY(), box.getPos2().getZ()));
                    if (clamped == null)
                        continue;  // placement entirely outside the range

                    // The budget is checked only per x column, so one column may run past zero;
                    // with MAX_SCAN = 4,000,000 the scan stops after the column during which it is
                    // used up.
                    for (int x = clamped.minX(); x <= clamped.maxX() && budget > 0; x++) {
                        for (int y = clamped.minY(); y <= clamped.maxY(); y++) {
                            for (int z = clamped.minZ(); z <= clamped.maxZ(); z++) {
                                budget--;
                                pos.set(x, y, z);
                                BlockState wanted = schematicWorld.getBlockState(pos);
                                if (wanted.isAir())
                                    continue;
                                BlockState have = level.getBlockState(pos);
                                if (!unsupported(wanted, have, pos, level, schematicWorld))
                                    continue;

                                // An unplaced schematic block just outside the range, along the layer axis, is a
                                // support cell if placing it would let this ghost stand.
                                BlockPos cell = pos.immutable();
                                for (Direction side : sides) {
                                    BlockPos near = cell.relative(side);
                                    // Only cells the range excludes can be support cells; others
                                    // are drawn anyway.
                                    if (range.isPositionWithinRange(near))
                                        continue;  // directly visible already: no special handling needed
                                    BlockState support = schematicWorld.getBlockState(near);
                                    BlockState there = level.getBlockState(near);
                                    // The ghost must now stand with this neighbour placed, whereas
                                    // unsupported() just said it cannot without it.
                                    if (!support.isAir() && there != support && free(there) && supported(wanted, cell, new Overlay(level).put(near, support), schematicWorld, null, MAX_CHAIN, new int[] { CHECK_BUDGET }))
                                        cells.add(near.asLong());
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            BYPASS.set(false);
            // Set in finally so the periodic-scan limit sees the real amount even if the scan
            // threw; it may exceed MAX_SCAN by less than one column.
            lastScanned = MAX_SCAN - budget;
        }

        if (cells.isEmpty())
            return Snapshot.EMPTY;
        Long2ObjectOpenHashMap<LongArrayList> grouped = new Long2ObjectOpenHashMap<>();
        for (long cell : cells) {
            grouped.computeIfAbsent(chunkKey(BlockPos.getX(cell) >> 4, BlockPos.getZ(cell) >> 4), k -> new LongArrayList()).add(cell);
        }
        Long2ObjectOpenHashMap<long[]> byChunk = new Long2ObjectOpenHashMap<>();
        for (Long2ObjectMap.Entry<LongArrayList> entry : grouped.long2ObjectEntrySet()) {
            long[] sorted = entry.getValue().toLongArray();
            Arrays.sort(sorted);
            byChunk.put(entry.getLongKey(), sorted);
        }
        return new Snapshot(cells, byChunk);
    }

    private static void publish(Snapshot next) {
        Snapshot previous = snapshot;
        // Equal cell sets mean nothing would render differently, so no chunk rebuilds are
        // scheduled.
        if (previous == next || previous.cells().equals(next.cells()))
            return;
        snapshot = next;  // first, so the scheduled rebuilds see the new set
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        if (world == null)
            return;
        // Chunk columns present in either snapshot whose arrays differ are rebuilt, covering both
        // added and removed cells.
        LongOpenHashSet chunks = new LongOpenHashSet(previous.byChunk().keySet());
        chunks.addAll(next.byChunk().keySet());
        for (long key : chunks) {
            if (!Arrays.equals(previous.byChunk().get(key), next.byChunk().get(key)))
                world.scheduleChunkRenders((int) (key >> 32), (int) key);
        }
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // X in the high 32 bits, Z in the low 32 bits with sign masked off; publish() splits it
        // back the same way, e.g. (-1, 2) packs to 0xFFFFFFFF00000002.
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    // ---------------------------------------------------------------------------------------------------
    // Client block-update hook: keeps the layer cache and the hidden ghosts current.
    // ---------------------------------------------------------------------------------------------------

    public static void onBlockChanged(BlockPos pos) {
        // Set first and unconditionally, so the layer cache refreshes even when hiding is off.
        dirty = true;
        if (!hideUnsupported())
            return;
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        if (world == null)
            return;
        // A changed block may decide whether a neighbouring ghost is hidden: rebuild each loaded neighbour chunk
        // the block borders on.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            int nx = (pos.getX() + side.getStepX()) >> 4;
            int nz = (pos.getZ() + side.getStepZ()) >> 4;
            // Only neighbour columns differing from the block's own are scheduled, and only those
            // loaded in the schematic world; a block inside a column touches none.
            if ((nx != chunkX || nz != chunkZ) && world.getChunkSource().hasChunk(nx, nz))
                world.scheduleChunkRenders(nx, nz);
        }
    }
}

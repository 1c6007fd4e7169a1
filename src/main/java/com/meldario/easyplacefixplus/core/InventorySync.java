package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Paces placements and heal swaps behind the server's inventory.
 *
 * <p>A place waits until the last inventory click has had time to settle at the server. A swap
 * waits until the newest in-flight place is acknowledged (bounded by {@link #MAX_WAIT_MS}), then a
 * short tail unless a slot update has arrived since; without acks from the current level it waits
 * the settle window after the place.
 *
 * <p>Every time scales with the measured latency, so the integrated server adds no wait.
 */
@Environment(EnvType.CLIENT)
public final class InventorySync {
    /** Lower bound of the latency-derived settle window. */
    private static final long MIN_MS = 100;

    /** Upper bound of the latency-derived settle window. */
    private static final long MAX_MS = 600;

    /** How long a swap still waits after the newest place was acknowledged, unless a slot update arrived since. */
    private static final long ACK_TAIL_MS = 50;

    /**
     * Hard ceiling on a swap waiting for an unacknowledged place, so a silently dropped packet
     * stalls the pipeline briefly instead of forever.
     */
    private static final long MAX_WAIT_MS = 1500;

    /**
     * Overrides the latency-derived settle window when set to {@code >= 0}; {@code 0} disables
     * both gates.
     */
    public static long forcedSettleMs = -1;

    /** Counter of held-back swaps, kept by callers. */
    public static int swapWaits;

    /** Counter of held-back places, kept by callers. */
    public static int placeWaits;

    // timestamps start far in the past so no gate holds before the first real event

    // the last inventory click outside the mod's own swaps
    private static long lastItemAction = Long.MIN_VALUE / 2;

    // the newest place click and its prediction sequence
    private static long lastPlaceClick = Long.MIN_VALUE / 2;
    /**
     * -1 means no place has been recorded; swapTooSoon then falls back to the settle window.
     */
    private static int placeSeq = -1;

    // when the newest place was acknowledged
    private static long lastPlaceAck = Long.MIN_VALUE / 2;

    /** Monotonic stamps for {@link #onPlaceClick}/{@link #onSlotUpdate}, so same-millisecond ordering survives. */
    private static long events;

    /**
     * Starts above any stamp, so the tail gate in swapTooSoon cannot hold before the first place.
     */
    private static long lastPlaceEvent = Long.MAX_VALUE;

    /** Stamp of the newest slot update from the server. */
    private static long lastSlotUpdateEvent = Long.MIN_VALUE;

    /** Whether the newest place has been acknowledged. */
    private static boolean lastPlaceAcked = true;

    /** Until when inventory clicks belong to the mod's own swap. */
    private static long ownSwapUntil;
    /**
     * Clicks within this window after ownSwap(true) are treated as the mod's own.
     */
    private static final long OWN_SWAP_MS = 50;

    public static void onInventoryClick() {
        long now = Util.getMillis();
        // Clicks inside the mod's own swap window leave lastItemAction unchanged, so a heal swap
        // does not delay the next place.
        if (now > ownSwapUntil) {
            lastItemAction = now;
        }
    }

    /** Marks the mod's own swap, so inventory clicks within {@link #OWN_SWAP_MS} don't restart the settle window. */
    public static void ownSwap(boolean active) {
        ownSwapUntil = active ? Util.getMillis() + OWN_SWAP_MS : 0;
    }

    /** Records a place click as the newest in-flight place. */
    public static void onPlaceClick() {
        lastPlaceClick = Util.getMillis();
        // The current prediction sequence is recorded so that onAck can tell when this place is
        // acknowledged.
        placeSeq = Predictions.current();
        lastPlaceAcked = false;
        lastPlaceEvent = ++events;
    }

    /**
     * Records an acknowledgement for the current level; the newest place counts as acknowledged
     * once the sequence reaches its own.
     */
    public static void onAck(int sequence) {
        acksSeen = true;
        // The level is stored so that an ack from before a world reload does not count for the new
        // level.
        ackLevel = Minecraft.getInstance().level;
        // Acks are compared with >=, so any later sequence also confirms this place.
        if (!lastPlaceAcked && placeSeq != -1 && sequence >= placeSeq) {
            lastPlaceAcked = true;
            lastPlaceAck = Util.getMillis();
        }
    }

    public static void onSlotUpdate() {
        lastSlotUpdateEvent = ++events;
    }

    /**
     * Milliseconds the inventory is given to settle, derived from the player's ping; {@code 0} on
     * the integrated server or without a connection. {@link #forcedSettleMs} overrides it.
     */
    public static long settleMs() {
        if (forcedSettleMs >= 0) return forcedSettleMs;

        Minecraft mc = Minecraft.getInstance();
        if (mc.isLocalServer() || mc.getConnection() == null || mc.player == null) return 0;

        PlayerInfo self = mc.getConnection().getPlayerInfo(mc.player.getUUID());

        // Round trip is twice the reported one-way latency; a negative latency or unknown player
        // counts as 0.
        long rtt = 2L * (self != null ? Math.max(0, self.getLatency()) : 0);

        // Example: 100 ms latency gives 200 + 60 = 260 ms; 0 ms gives 60, raised to MIN_MS 100;
        // 400 ms gives 860, capped at MAX_MS 600.
        return Math.max(MIN_MS, Math.min(MAX_MS, rtt + 60));
    }

    /** Whether a place would fire before the inventory has settled from the last inventory click. */
    public static boolean placeTooSoon() {
        long settle = settleMs();
        // The timestamps start at Long.MIN_VALUE / 2, so this subtraction cannot overflow before
        // the first click.
        return settle > 0 && Util.getMillis() - lastItemAction < settle;
    }

    /**
     * Whether a heal swap must stay staged so it does not desync against an in-flight place: until
     * that place is acknowledged (at most {@link #MAX_WAIT_MS}), then {@link #ACK_TAIL_MS} unless a
     * slot update arrived since. Without acks from the current level it waits the settle window
     * after the place.
     */
    public static boolean swapTooSoon() {
        long settle = settleMs();
        if (settle <= 0) return false; // integrated server, no connection, or forced off

        long now = Util.getMillis();
        if (placeSeq == -1 || !acksSeen || ackLevel != Minecraft.getInstance().level) {
            // no acks seen for this level yet
            return now - lastPlaceClick < settle;
        }

        if (!lastPlaceAcked) {
            // A dropped ack holds swaps for at most MAX_WAIT_MS, after which they proceed even
            // without it.
            return now - lastPlaceClick < MAX_WAIT_MS;
        }

        // A slot update stamped after the place shows the server has already synced, so the tail
        // wait is skipped.
        return lastSlotUpdateEvent < lastPlaceEvent && now - lastPlaceAck < ACK_TAIL_MS;
    }

    /** Whether any ack has been received. */
    private static boolean acksSeen;

    /** The level the last ack arrived in - pointer equality tells a reload apart. */
    @Nullable
    private static Object ackLevel;
}

package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.util.Chat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * What the automation is doing right now: whether Litematica's easy place handler runs (or ran a
 * moment ago), whether a click is the mod's own, and which cells were clicked and still wait for
 * the server's answer.
 *
 * <p>A click leaves a mark on its cell with the state the cell had at the click. The mark is
 * stamped with the prediction sequence of the packet that carried the click and acked once the
 * server's block-changed ack reaches that sequence. A mark whose confirmation window runs out
 * while the world still shows the state from the click counts as one refusal for that cell.
 */
@Environment(EnvType.CLIENT)
public final class AutoPlaceState {
    /** Refusals after which a cell is given up, with {@link FixConfigs#EP_GIVE_UP_REFUSED} on. */
    private static final int GIVE_UP_AFTER = 3;

    /** Beyond this many reported keys the set is emptied, so one report may repeat afterwards. */
    private static final int REPORT_LIMIT = 256;

    /** Far in the past, so no window holds before the handler first runs. */
    private static final long NEVER = Long.MIN_VALUE / 2;

    /** Nesting depth of the easy place handler (two hooks may wrap the same click). */
    private static int depth;
    private static long lastRunMs = NEVER;
    /** Nesting depth of {@link #ownClick}. */
    private static int ownDepth;

    private static final Map<BlockPos, Mark> MARKS = new HashMap<>();
    private static final Map<BlockPos, Refusal> REFUSALS = new HashMap<>();
    /** Cell and reason (or item) pairs already reported. */
    private static final Set<String> REPORTED = new HashSet<>();

    /** The level seen by the last tick; a different one means a world change or a disconnect. */
    @Nullable private static ClientLevel lastLevel;

    /** One click on a cell: what stood there, when, and how far the server got with it. */
    private static final class Mark {
        final BlockState state;
        final long clickedMs;
        /** Prediction sequence of the click's packet; -1 until stamped. */
        int sequence = -1;
        boolean acked;
        long ackedMs;

        Mark(BlockState state, long clickedMs) {
            this.state = state;
            this.clickedMs = clickedMs;
        }
    }

    /** Refusals counted for a cell, and the state it kept through them. */
    private record Refusal(int count, BlockState state) {
    }

    private AutoPlaceState() {}

    /** Litematica's handler starts; paired with {@link #exit()}. */
    public static void enter() {
        depth++;
        lastRunMs = Util.getMillis();
    }

    /**
     * Litematica's handler ends. Both RETURN hooks call this even when the HEAD hook skipped
     * {@link #enter()}, so the depth never goes below zero.
     */
    public static void exit() {
        depth = Math.max(0, depth - 1);
        lastRunMs = Util.getMillis();
    }

    public static boolean inHandler() {
        return depth > 0;
    }

    /**
     * Inside the handler, or the handler ran less than {@code windowMs} ago. A window of 0 counts
     * only the time inside the handler.
     */
    public static boolean isAutomated(int windowMs) {
        return inHandler() || windowMs > 0 && Util.getMillis() - lastRunMs < windowMs;
    }

    /** The click being judged comes from inside the easy place handler. */
    public static boolean ourClick() {
        return inHandler();
    }

    /** Runs a click the mod makes itself; the click guard lets such clicks pass untouched. */
    public static <T> T ownClick(Supplier<T> body) {
        ownDepth++;
        try {
            return body.get();
        } finally {
            ownDepth--;
        }
    }

    public static boolean isOwnClick() {
        return ownDepth > 0;
    }

    /** Records a click on the cell; a new click replaces the cell's older mark. */
    public static void markClicked(BlockPos pos, BlockState state) {
        MARKS.put(pos.immutable(), new Mark(state, Util.getMillis()));
    }

    /**
     * Called after useItemOn and useItem return: marks not stamped yet belong to the packet just
     * sent, whose sequence is the level's current one.
     */
    public static void stampSequence() {
        int sequence = -1;
        boolean read = false;
        for (Mark mark : MARKS.values()) {
            if (mark.sequence != -1) continue;
            // The sequence is read once, and only when some mark needs it.
            if (!read) {
                sequence = Predictions.current();
                read = true;
            }
            mark.sequence = sequence;
        }
    }

    /**
     * The server acknowledged every prediction up to {@code sequence}; called before the level
     * reconciles its predicted states.
     */
    public static void onAck(int sequence) {
        long now = Util.getMillis();
        for (Mark mark : MARKS.values()) {
            if (!mark.acked && mark.sequence != -1 && mark.sequence <= sequence) {
                mark.acked = true;
                mark.ackedMs = now;
            }
        }
    }

    /**
     * The cell was clicked less than {@code windowMs} ago and the server has not acked the click
     * yet, or the world still shows the state from the click. A window of 0 never waits.
     */
    public static boolean isConfirmationPending(BlockPos pos, BlockState current, int windowMs) {
        if (windowMs <= 0) return false;
        Mark mark = MARKS.get(pos);
        if (mark == null || Util.getMillis() - mark.clickedMs >= windowMs) return false;
        return !mark.acked || current.equals(mark.state);
    }

    /** The server refused this cell often enough that the automation leaves it alone. */
    public static boolean refused(BlockPos pos) {
        if (!FixConfigs.EP_GIVE_UP_REFUSED.getBooleanValue()) return false;
        Refusal refusal = REFUSALS.get(pos);
        return refusal != null && refusal.count() >= GIVE_UP_AFTER;
    }

    /** A cell skipped for a reason; reported once per cell and reason. */
    public static void countSkip(BlockPos pos, String why) {
        if (!firstReport("skip " + EpDebug.at(pos) + " " + why)) return;
        EpDebug.say("пропуск " + EpDebug.at(pos) + ": " + why);
        Chat.send(Chat.tr("easyplacefixplus.message.ep_skip", Chat.WARN,
                pos.getX(), pos.getY(), pos.getZ(), why));
    }

    /**
     * An item a cell needs is not in the inventory; reported once per cell and item, since the
     * material lookup asks again for every cell along a trace.
     */
    public static void countMissingItem(BlockPos pos, ItemStack stack) {
        if (!firstReport("item " + EpDebug.at(pos) + " " + stack.getItem())) return;
        EpDebug.say("нет предмета " + stack.getItem() + " для " + EpDebug.at(pos));
        Chat.send(Chat.tr("easyplacefixplus.message.ep_missing_item", Chat.WARN,
                stack.getHoverName(), pos.getX(), pos.getY(), pos.getZ()));
    }

    /**
     * End of every client tick: a change of level resets this state and the helpers that keep
     * cells or timings of the old level; otherwise marks past the confirmation window are dropped
     * and counted as refusals where the world still shows the state from the click.
     */
    public static void onClientTick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level != lastLevel) {
            lastLevel = level;
            reset();
            return;
        }
        if (level == null) return;

        long now = Util.getMillis();
        int window = FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue();
        Iterator<Map.Entry<BlockPos, Mark>> it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Mark> entry = it.next();
            Mark mark = entry.getValue();
            if (now - mark.clickedMs < window) continue;
            it.remove();
            BlockPos pos = entry.getKey();
            BlockState state = level.getBlockState(pos);
            if (!state.equals(mark.state)) {
                // The click changed the cell, so the earlier refusals no longer tell anything.
                REFUSALS.remove(pos);
                continue;
            }
            Refusal before = REFUSALS.get(pos);
            int count = before == null ? 1 : before.count() + 1;
            REFUSALS.put(pos, new Refusal(count, state));
            EpDebug.say("отказ " + EpDebug.at(pos) + ": клетка осталась " + EpDebug.name(state)
                    + " (" + count + "/" + GIVE_UP_AFTER + ")"
                    + (mark.acked ? ", сервер ответил через " + (mark.ackedMs - mark.clickedMs) + " мс"
                            : ", ответа сервера не было"));
        }
        // A refused cell that changed since (by hand, or by the server later) starts afresh.
        REFUSALS.entrySet().removeIf(entry -> !level.getBlockState(entry.getKey()).equals(entry.getValue().state()));
    }

    /** @return true the first time the key is seen. */
    private static boolean firstReport(String key) {
        if (REPORTED.size() > REPORT_LIMIT) {
            REPORTED.clear();
        }
        return REPORTED.add(key);
    }

    /** Forgets everything tied to the old level, here and in the helpers that keep such state. */
    private static void reset() {
        depth = 0;
        lastRunMs = NEVER;
        MARKS.clear();
        REFUSALS.clear();
        REPORTED.clear();
        Pacing.clear();
        FollowUp.clear();
        DeferredPlace.clear();
        EntityPlace.clear();
        SoilDig.clear();
    }
}

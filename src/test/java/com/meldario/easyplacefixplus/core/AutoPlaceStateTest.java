/*
 * Tests AutoPlaceState's bookkeeping around Litematica's easy-place handler. It covers the
 * enter/exit depth and the time window a handler run opens, the own-click flag held only while a
 * lambda runs, and click marks stamped with prediction sequences and settled by server acks. It
 * also covers refusals counted from expired marks and chat reports made once per cell and reason
 * or item. Much of this state lives in statics, so each test starts on Play.fresh(), and
 * afterwards options are reset and another fresh world is taken. The refusals test shows a fresh
 * world clearing refusals, marks and Pacing timings. Windows are in milliseconds of wall-clock
 * time, which is why some tests sleep.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.util.EasyPlaceUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutoPlaceStateTest {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockPos A = new BlockPos(3, 64, 3);
    private static final BlockPos B = new BlockPos(4, 64, 3);
    /**
     * Reassigned when a test calls Play.fresh() itself, so later lines use the new client level.
     */
    private Minecraft mc;

    @BeforeEach
    void world() {
        mc = Play.fresh();
    }

    @AfterEach
    void reset() {
        // Options go back to defaults first, so the fresh world that follows is built with default
        // settings and no state left from the test's clicks.
        Play.resetOptions();
        Play.fresh();
    }

    @Test
    void litematicasHandlerOpensTheAutomationWindow() throws InterruptedException {
        // No handler run has happened yet, so even a 60 second window reports no automation.
        assertFalse(AutoPlaceState.isAutomated(60_000));
        // Through the hooks on Litematica's handler (looking at the sky: it enters, finds nothing, exits).
        mc.player.setXRot(-90.0F);
        EasyPlaceUtils.handleEasyPlace(mc);
        assertFalse(AutoPlaceState.inHandler());
        // Once the handler has exited, a 0 ms window has already lapsed, while a 60 second window
        // still counts the run as recent.
        assertFalse(AutoPlaceState.isAutomated(0));
        assertTrue(AutoPlaceState.isAutomated(60_000));
        // Sleeping 30 ms pushes the run past a 20 ms window.
        Thread.sleep(30);
        assertFalse(AutoPlaceState.isAutomated(20));

        // A stray exit stays at depth 0; nested enters need as many exits.
        AutoPlaceState.exit();
        AutoPlaceState.enter();
        AutoPlaceState.enter();
        AutoPlaceState.exit();
        // After two enters and one exit the depth is 1, so the handler counts as entered and,
        // while it is, automation holds even with a 0 ms window and the click counts as the fix's
        // own.
        assertTrue(AutoPlaceState.inHandler() && AutoPlaceState.isAutomated(0) && AutoPlaceState.ourClick());
        AutoPlaceState.exit();
        assertFalse(AutoPlaceState.inHandler());
    }

    @Test
    void ownClickHoldsOnlyDuringItsBody() {
        // ownClick runs the body with the flag set and returns its value, so the body sees true
        // and the flag is false again afterwards.
        assertTrue(AutoPlaceState.ownClick(AutoPlaceState::isOwnClick));
        assertFalse(AutoPlaceState.isOwnClick());
        // The flag is cleared even when the body throws, and the body's exception still reaches
        // the caller.
        assertThrows(IllegalStateException.class, () -> AutoPlaceState.ownClick(() -> {
            throw new IllegalStateException();
        }));
        assertFalse(AutoPlaceState.isOwnClick());
    }

    @Test
    void marksAreStampedByTheClickAndAckedByTheServer() throws InterruptedException {
        // A 60 second window is long enough that no mark in this test expires except where the
        // test sleeps on purpose.
        final int window = 60_000;
        AutoPlaceState.markClicked(A, AIR);
        // An unacked mark is pending whatever state is passed, while a 0 ms window stops waiting
        // at once.
        assertTrue(AutoPlaceState.isConfirmationPending(A, STONE, window), "before its ack");
        assertFalse(AutoPlaceState.isConfirmationPending(A, AIR, 0), "window 0 never waits");

        // The click hooks stamp the marks with the packet's sequence: A by useItemOn, B by useItem
        // (A keeps its stamp).
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, Play.hit(A.below(), Direction.UP));
        // Read right after useItemOn, this is the sequence stamped on A; useItem then stamps B
        // with the next one, first + 1.
        final int first = Predictions.current();
        AutoPlaceState.markClicked(B, AIR);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);

        // The server's ack reaches the level's handler, hooked at its head.
        mc.level.handleBlockChangedAck(first);
        assertFalse(AutoPlaceState.isConfirmationPending(A, STONE, window), "acked and changed");
        assertTrue(AutoPlaceState.isConfirmationPending(A, AIR, window), "acked, still the state of the click");
        assertTrue(AutoPlaceState.isConfirmationPending(B, STONE, window), "B's sequence is not acked yet");
        // Acking first + 1 settles B the same way A was settled.
        mc.level.handleBlockChangedAck(first + 1);
        assertFalse(AutoPlaceState.isConfirmationPending(B, STONE, window));

        Thread.sleep(30);
        // Even an acked mark whose cell is unchanged stops pending once its window has run out.
        assertFalse(AutoPlaceState.isConfirmationPending(A, AIR, 20), "past its window");
    }

    @Test
    void refusalsCountExpiriesUntilTheCellChangesOrTheLevelDoes() throws InterruptedException {
        // A 1 ms window lets each 5 ms sleep in refuse expire the mark it just set.
        FixConfigs.EP_CONFIRM_WINDOW.setIntegerValue(1);
        // Expiries add up across calls: two leave A unrefused, and the third makes it refused.
        refuse(A, 2);
        assertFalse(AutoPlaceState.refused(A));
        refuse(A, 1);
        assertTrue(AutoPlaceState.refused(A));
        FixConfigs.EP_GIVE_UP_REFUSED.setBooleanValue(false);
        assertFalse(AutoPlaceState.refused(A), "only with easyPlaceGiveUpRefused");
        FixConfigs.EP_GIVE_UP_REFUSED.setBooleanValue(true);

        // A changed cell starts afresh.
        mc.level.setBlock(A, STONE, 3);
        // The tick lets the changed cell be seen, which clears A's count.
        ClientDriver.tick(1);
        assertFalse(AutoPlaceState.refused(A));

        // A change of level forgets refusals, marks and the helpers' timings.
        refuse(B, 3);
        // The default window keeps the new mark on A pending until the level changes.
        FixConfigs.EP_CONFIRM_WINDOW.resetToDefault();
        AutoPlaceState.markClicked(A, STONE);
        Pacing.mark();
        // All three kinds of state are set before the level change, so the asserts that follow
        // show the change clearing each of them.
        assertTrue(AutoPlaceState.refused(B) && AutoPlaceState.isConfirmationPending(A, STONE, 60_000) && Pacing.tooSoon());
        mc = Play.fresh();
        assertFalse(AutoPlaceState.refused(B));
        assertFalse(AutoPlaceState.isConfirmationPending(A, STONE, 60_000));
        assertFalse(Pacing.tooSoon());
    }

    @Test
    void reportsOncePerCellAndReasonOrItem() {
        // Reports reach chat only with chatMessages on.
        FixConfigs.CHAT_MESSAGES.setBooleanValue(true);
        final int before = mc.gui.hud.getChatMessages().size();
        AutoPlaceState.countSkip(A, "wrong");
        AutoPlaceState.countSkip(A, "wrong");
        AutoPlaceState.countSkip(A, "other");
        AutoPlaceState.countSkip(B, "wrong");
        AutoPlaceState.countMissingItem(A, new ItemStack(Items.DIRT));
        AutoPlaceState.countMissingItem(A, new ItemStack(Items.DIRT));
        AutoPlaceState.countMissingItem(A, new ItemStack(Items.SNOW));
        // Seven calls make five lines: the repeats of (A, "wrong") and (A, dirt) are silent, while
        // another reason, another cell or another item each speak once.
        assertEquals(5, mc.gui.hud.getChatMessages().size() - before);
    }

    /** Clicks that run out their window with the cell unchanged. */
    private static void refuse(final BlockPos pos, final int times) throws InterruptedException {
        // Each pass marks the cell with its current state, so the cell never changes, then sleeps
        // past the window and ticks so the expiry is seen and counted.
        for (int i = 0; i < times; i++) {
            AutoPlaceState.markClicked(pos, Minecraft.getInstance().level.getBlockState(pos));
            Thread.sleep(5);
            ClientDriver.tick(1);
        }
    }
}

/*
 * Over client ticks, the other mod's ENABLE_FIX is turned off while EP_ENABLED is on. Once
 * EP_ENABLED is off it is turned back on, but only if this fix was the one that turned it off.
 * Each switch is reported in chat when chatMessages is on. ForeignLookLock.armed follows the other
 * mod's static TickThread.notChangPlayerLook flag, which the reset clears by hand.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.tick_ins.tick.TickThread;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.uiop.easyplacefix.config.easyPlacefixConfig;

/**
 * Job 23 and the chat half of job 25: the foreign mod `easyplacefix` (its stand-in module stubs/easyplacefix
 * is a test dependency) is paused while this fix is on and restored after; chatMessages governs what is
 * said about it.
 */
class ForeignModTest {
    @AfterEach
    void reset() {
        FixConfigs.EP_ENABLED.resetToDefault();
        FixConfigs.CHAT_MESSAGES.resetToDefault();
        easyPlacefixConfig.ENABLE_FIX.resetToDefault();
        TickThread.notChangPlayerLook = false;
    }

    @Test
    void foreignFixIsPausedWhileOursIsOnAndRestoredAfter() {
        final Minecraft client = ClientDriver.joinWorld();
        final List<Component> chat = client.gui.hud.getChatMessages();
        FixConfigs.CHAT_MESSAGES.setBooleanValue(true);
        easyPlacefixConfig.ENABLE_FIX.setBooleanValue(true);

        // Twenty ticks give the check time to run.
        ClientDriver.tick(20);
        assertFalse(easyPlacefixConfig.ENABLE_FIX.getBooleanValue());
        assertEquals("» EasyPlaceFix paused while this fix is on", chat.getLast().getString());

        FixConfigs.EP_ENABLED.setBooleanValue(false);
        ClientDriver.tick(20);
        assertTrue(easyPlacefixConfig.ENABLE_FIX.getBooleanValue());
        assertEquals("» EasyPlaceFix turned back on", chat.getLast().getString());

        // Only a toggle switched off here is switched back on.
        easyPlacefixConfig.ENABLE_FIX.setBooleanValue(false);
        ClientDriver.tick(40);
        // The user switched it off, not this fix, so forty ticks leave it off.
        assertFalse(easyPlacefixConfig.ENABLE_FIX.getBooleanValue());

        assertFalse(ForeignLookLock.armed());
        TickThread.notChangPlayerLook = true;
        // Setting the other mod's static flag arms the lock at once, with no tick in between.
        assertTrue(ForeignLookLock.armed());
    }

    @Test
    void chatMessagesOffKeepsTheModQuiet() {
        final Minecraft client = ClientDriver.joinWorld();
        final int said = client.gui.hud.getChatMessages().size();
        easyPlacefixConfig.ENABLE_FIX.setBooleanValue(true);
        ClientDriver.tick(20);
        assertFalse(easyPlacefixConfig.ENABLE_FIX.getBooleanValue());
        // The other mod is still paused with chatMessages at its default, but no line is added to
        // chat.
        assertEquals(said, client.gui.hud.getChatMessages().size());
    }
}

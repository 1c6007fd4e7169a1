/*
 * With Litematica's easy place on, a use press adds a trace line of the easy-place handler and its
 * outcome to chat only while easyPlaceDebug is on; with it off the chat stays the same size.
 */
package com.meldario.easyplacefixplus.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.config.Configs;

import java.util.List;

import net.minecraft.client.main.ClientDriver;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 25, debug half: with easyPlaceDebug on, the easy-place trace goes to the client's chat. */
class EpDebugTest {
    @AfterEach
    void reset() {
        FixConfigs.EP_DEBUG.resetToDefault();
        Configs.Generic.EASY_PLACE_MODE.resetToDefault();
    }

    @Test
    void debugLinesGoToChatOnlyWithTheOption() {
        // The live chat list is kept, so sizes read later include new lines.
        final List<Component> chat = ClientDriver.joinWorld().gui.hud.getChatMessages();
        Configs.Generic.EASY_PLACE_MODE.setBooleanValue(true);
        final int before = chat.size();
        ClientDriver.use();
        assertEquals(before, chat.size());

        FixConfigs.EP_DEBUG.setBooleanValue(true);
        ClientDriver.use();
        assertTrue(chat.size() > before);
        // The last line shows the handler's trace and its result.
        assertEquals("[EP] handleEasyPlace → PASS", chat.getLast().getString());
    }
}

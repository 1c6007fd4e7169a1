/*
 * Runs a fixed screenshot script on the client tick, driven by three shared static counters. After
 * START_TICKS ticks it advances one step every STEP_TICKS ticks: it saves the current style and
 * opens the settings screen, then alternates between switching UI_STYLE and capturing a shot a
 * step later, so each style has rendered before it is captured. The last step puts the saved style
 * back and stops the game.
 */
package com.meldario.easyplacefixplus;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.config.GuiFixConfigs;
import com.meldario.easyplacefixplus.shaded.ui.Style;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/**
 * Screenshot helper, active only when the EPF_SHOTS=1 environment variable is
 * present (inert otherwise — one getenv at registration time).
 *
 * Opens the settings screen, captures it in each UI style via Screenshot,
 * restores the previous style and then stops the game.
 */
@Environment(EnvType.CLIENT)
public final class DevScreenshots {
    /**
     * With 80 and 20, the steps fire at ticks 80, 100, 120 and so on up to 200, where step 6 stops
     * the game.
     */
    private static final int START_TICKS = 80;
    private static final int STEP_TICKS = 20;

    private static int ticks;
    private static int step;
    /**
     * The UI_STYLE value read in step 0, written back in step 6 so the script leaves the user's
     * style as it found it.
     */
    private static int before;

    private DevScreenshots() {
    }

    public static void register() {
        if ("1".equals(System.getenv("EPF_SHOTS"))) {
            ClientTickEvents.END_CLIENT_TICK.register(DevScreenshots::tick);
        }
    }

    private static void tick(final Minecraft mc) {
        ticks++;

        // For example, tick 100 gives (100 - 80) % 20 == 0 and runs a step, while tick 101 returns
        // early.
        if (ticks < START_TICKS || (ticks - START_TICKS) % STEP_TICKS != 0) {
            return;
        }

        // Post-increment, so each step runs once; any tick after step 6 falls into the empty
        // default branch.
        switch (step++) {
            case 0 -> {
                before = FixConfigs.UI_STYLE.getIntegerValue();
                FixConfigs.UI_STYLE.setIntegerValue(Style.LEVEL_AELL);
                mc.gui.setScreen(GuiFixConfigs.create(null, null));
            }

            case 1 -> shot(mc, "settings-aell");

            case 2 -> {
                FixConfigs.UI_STYLE.setIntegerValue(Style.LEVEL_VANILLA);
            }
            case 3 -> shot(mc, "settings-vanilla");

            case 4 -> {
                FixConfigs.UI_STYLE.setIntegerValue(Style.LEVEL_VANILLA_PLUS);
            }
            case 5 -> shot(mc, "settings-vanillaplus");

            case 6 -> {
                FixConfigs.UI_STYLE.setIntegerValue(before);
                mc.stop();
            }

            default -> { }
        }
    }

    private static void shot(final Minecraft mc, final String name) {
        Screenshot.grab(mc, false);
        System.out.println("[easyplacefixplus] screenshot: " + name);
    }
}

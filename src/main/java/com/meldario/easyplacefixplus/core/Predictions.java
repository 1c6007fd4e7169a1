package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.mixin.IMixinClientLevel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The client level's block-state prediction sequence: every use and use-on raises it, and the
 * server acks each sequence once it has applied the click.
 */
@Environment(EnvType.CLIENT)
public final class Predictions {
    private Predictions() {}

    /** The level's current sequence, or -1 without a level. */
    public static int current() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return -1;
        return ((IMixinClientLevel) level).easyplacefixplus$predictions().currentSequence();
    }
}

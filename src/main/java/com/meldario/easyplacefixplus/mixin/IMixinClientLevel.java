/*
 * Lets callers reach the client level's block-state prediction handler: casting a ClientLevel to
 * this interface and calling the method runs getBlockStatePredictionHandler.
 */
package com.meldario.easyplacefixplus.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@code ClientLevel#getBlockStatePredictionHandler()}.
 */
@Mixin(ClientLevel.class)
public interface IMixinClientLevel {

    /**
     * The easyplacefixplus$ prefix keeps this added method's name apart from other members on
     * ClientLevel.
     */
    @Invoker("getBlockStatePredictionHandler")
    BlockStatePredictionHandler easyplacefixplus$predictions();
}

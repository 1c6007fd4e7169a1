/*
 * Hooks the start of two ClientLevel methods. Each server acknowledgement of a block-change
 * sequence goes to AutoPlaceState and InventorySync, and each block update that carries a
 * different state object goes to GhostSupport while its flag is set. Both injections use require =
 * 0, so a target method that cannot be found skips the hook instead of failing the mixin.
 */
package com.meldario.easyplacefixplus.mixin;

import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.GhostSupport;
import com.meldario.easyplacefixplus.core.InventorySync;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards server block-change ACKs to AutoPlace and inventory sync, and block
 * updates to the ghost support tracking.
 */
@Mixin(ClientLevel.class)
public abstract class MixinClientLevel {

    /**
     * HEAD runs before the level itself processes the acknowledgement.
     */
    @Inject(
            method = "handleBlockChangedAck",
            at = @At("HEAD"), require = 0)
    private void easyplacefixplus$onBlockChangedAck(int sequence, CallbackInfo ci) {
        // Both listeners receive the same sequence number, AutoPlaceState first.
        AutoPlaceState.onAck(sequence);
        InventorySync.onAck(sequence);
    }

    @Inject(
            method = "sendBlockUpdated",
            at = @At("HEAD"), require = 0)
    private void easyplacefixplus$onBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        // This is a reference comparison, so an update that passes the very same state instance is
        // ignored.
        if (oldState != newState && GhostSupport.HERE) GhostSupport.onBlockChanged(pos);
    }
}

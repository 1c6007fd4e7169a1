/*
 * Hooks the end of three client inventory packet handlers and calls InventorySync.onSlotUpdate
 * after each one has applied its change, so the sync code sees the inventory already updated. Slot
 * and content packets are filtered by container id, which drops updates for any other open menu.
 * The player-inventory packet always triggers an update. With require = 0, a handler missing from
 * the target only drops that hook and does not fail the load.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.InventorySync;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(ClientPacketListener.class)
public abstract class MixinClientPacketListenerInventory {

    @Inject(method = "handleContainerSetSlot", at = @At("TAIL"), require = 0)
    private void easyplacefixplus$slot(ClientboundContainerSetSlotPacket packet, CallbackInfo ci) {
        easyplacefixplus$update(packet.getContainerId());
    }

    @Inject(method = "handleContainerContent", at = @At("TAIL"), require = 0)
    private void easyplacefixplus$content(ClientboundContainerSetContentPacket packet, CallbackInfo ci) {
        easyplacefixplus$update(packet.containerId());
    }

    /**
     * No container id check here: every packet of this type triggers the update.
     */
    @Inject(method = "handleSetPlayerInventory", at = @At("TAIL"), require = 0)
    private void easyplacefixplus$inventory(ClientboundSetPlayerInventoryPacket packet, CallbackInfo ci) {
        InventorySync.onSlotUpdate();
    }

    /** only updates to the player's own inventory menu count */
    @Unique
    private static void easyplacefixplus$update(int containerId) {
        LocalPlayer player = Minecraft.getInstance().player;
        // A null player means no update. An id that differs from the player's inventory menu, such
        // as that of an open chest, is ignored.
        if (player != null && containerId == player.inventoryMenu.containerId) {
            InventorySync.onSlotUpdate();
        }
    }
}

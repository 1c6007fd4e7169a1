/*
 * Intercepts the server's request to open the sign editor before vanilla shows the screen, and
 * lets SignEditor.handleOpen act on that sign position and side. When it reports the sign handled,
 * the vanilla handler is cancelled; otherwise vanilla runs unchanged.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.SignEditor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(ClientPacketListener.class)
public abstract class MixinClientPacketListenerSign {

    /**
     * intercept before the screen opens; any failure leaves the normal edit in place.
     */
    @Inject(method = "handleOpenSignEditor", at = @At("HEAD"), cancellable = true)
    private void easyplacefixplus$fillSchematicSign(ClientboundOpenSignEditorPacket packet, CallbackInfo ci) {
        {
            // A call that is not on the client thread returns without cancelling, so vanilla
            // processing goes on as usual.
            if (!Minecraft.getInstance().isSameThread()) return; // off the client thread: normal edit
            boolean handled;
            try {
                // A runtime error or linkage error from the editor returns without cancelling,
                // which leaves the normal editor to open.
                handled = SignEditor.handleOpen(packet.pos(), packet.slot());
            } catch (RuntimeException | LinkageError e) { return; }
            // Only a true result cancels; false lets the vanilla screen open for this sign.
            if (handled) ci.cancel();
        }
    }
}

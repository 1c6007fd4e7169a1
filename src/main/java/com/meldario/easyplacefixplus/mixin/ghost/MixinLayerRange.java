package com.meldario.easyplacefixplus.mixin.ghost;

import com.meldario.easyplacefixplus.core.GhostSupport;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.util.position.LayerRange;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Treats a registered support cell as inside the render layer range, so it is not culled
 * when it lies outside the range. Only the render layer range instance is affected.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = LayerRange.class, remap = false)
public abstract class MixinLayerRange {
    /**
     * Runs at RETURN, so the original range test is still computed and is only ever widened from
     * false to true, never narrowed.
     */
    @Inject(
            method = "isPositionWithinRange(III)Z",
            at = @At("RETURN"),
            cancellable = true,
            require = 0
    )
    private void easyplacefixplus$supportCellWithinRange(int x, int y, int z, CallbackInfoReturnable<Boolean> cir) {
        // The identity check comes last, so the cheaper support lookup runs first, and other
        // LayerRange instances keep their original result.
        if (!cir.getReturnValueZ()
                && GhostSupport.isSupportCell(x, y, z)
                && (Object) this == DataManager.getRenderLayerRange()) {
            cir.setReturnValue(true);
        }
    }
}

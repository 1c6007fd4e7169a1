/*
 * Brackets Litematica's EasyPlace action with AutoPlaceState enter and exit; the MaterialCache
 * hook checks this state through inHandler. Before the action runs, entity placement, state repair
 * and soil digging are tried in that order, and the first one that acts ends the action with
 * SUCCESS.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.EasyPlaceModule;
import com.meldario.easyplacefixplus.core.EntityPlace;
import com.meldario.easyplacefixplus.core.SoilDig;
import com.meldario.easyplacefixplus.core.StateRepair;

import fi.dy.masa.litematica.util.WorldUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.InteractionResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Отмечает вход в обработчик EasyPlace и выход из него; перед обычной установкой
 * пробует установку сущностей, ремонт стейтов и вскапывание грунта.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = WorldUtils.class, remap = false)
public abstract class MixinWorldUtils {
    // если одна из операций сработала, обычная установка EasyPlace пропускается
    @Inject(method = "doEasyPlaceAction", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyplacefixplus$enter(final CallbackInfoReturnable<InteractionResult> cir) {
        // When the module is inactive, enter is skipped, but the RETURN hook still calls exit.
        if (!EasyPlaceModule.isActive()) {
            return;
        }
        AutoPlaceState.enter();
        boolean repaired;
        try {
            // Because of short-circuit evaluation, only the first operation that returns true
            // runs; the ones after it are skipped.
            repaired = EntityPlace.run() || StateRepair.run() || SoilDig.run();
        } catch (final RuntimeException | LinkageError e) {
            // при ошибке EasyPlace работает как обычно
            return;
        }
        if (repaired) {
            // Cancelling at HEAD skips the RETURN hook, so exit must be called here or the handler
            // state would stay entered.
            AutoPlaceState.exit();
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }

    @Inject(method = "doEasyPlaceAction", at = @At("RETURN"), require = 0)
    private static void easyplacefixplus$exit(final CallbackInfoReturnable<InteractionResult> cir) {
        // This runs on each normal return, including after an exception in the repair chain leaves
        // the action to run as usual.
        AutoPlaceState.exit();
    }
}

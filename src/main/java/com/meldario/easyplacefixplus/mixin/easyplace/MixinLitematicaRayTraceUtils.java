/*
 * Retargets litematica's easy-place ray traces while the easy-place handler runs. Each of three
 * trace hooks inspects litematica's result and, when it is missing or a dead end, asks
 * AirTarget.find for a schematic cell along the view, then wraps it as a schematic block hit. The
 * furthest and generic hooks replace any dead end. The overload with extra flags replaces a
 * non-schematic or dead-end result only with a growing plant cell or a light block cell. A hook
 * changes nothing unless the module is active and AutoPlaceState reports the handler is running,
 * so traces outside easy-place are left alone.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.AirTarget;
import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.EasyPlaceModule;
import com.meldario.easyplacefixplus.core.EpDebug;
import com.meldario.easyplacefixplus.core.GrowingPlants;
import com.meldario.easyplacefixplus.core.SchematicTarget;
import com.meldario.easyplacefixplus.core.StateRepair;

import fi.dy.masa.litematica.util.EasyPlaceUtils;
import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * when litematica's trace hits nothing that needs work, retargets the ray
 * to a schematic cell found by the air search.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = RayTraceUtils.class, remap = false)
public abstract class MixinLitematicaRayTraceUtils {

    @Inject(method = "getFurthestSchematicWorldTraceBeforeVanilla", at = @At("RETURN"), cancellable = true, require = 0)
    private static void easyplacefixplus$aimFurthest(Level worldClient, Entity entity, double maxRange, CallbackInfoReturnable<RayTraceUtils.RayTraceWrapper> cir) {
        // Outside the bracket that the easy-place handler hook sets, traces are left untouched.
        if (!EasyPlaceModule.isActive() || !AutoPlaceState.inHandler()) return;
        RayTraceUtils.RayTraceWrapper current = cir.getReturnValue();
        // A result that still needs a click or a repair is kept; only null or a dead end is
        // replaced.
        if (current != null && !easyplacefixplus$deadEnd(current)) return;
        // Passes true for the furthest flag; this is the only hook that does so.
        RayTraceUtils.RayTraceWrapper wrapper = easyplacefixplus$aim(worldClient, entity, maxRange, true);
        if (wrapper != null) cir.setReturnValue(wrapper);
    }

    @Inject(method = "getGenericTrace(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;D)Lfi/dy/masa/litematica/util/RayTraceUtils$RayTraceWrapper;", at = @At("RETURN"), cancellable = true, require = 0)
    private static void easyplacefixplus$aimGeneric(CallbackInfoReturnable<RayTraceUtils.RayTraceWrapper> cir) {
        if (!EasyPlaceModule.isActive() || !AutoPlaceState.inHandler()) return;
        RayTraceUtils.RayTraceWrapper current = cir.getReturnValue();
        if (current != null && !easyplacefixplus$deadEnd(current)) return;
        Minecraft mc = Minecraft.getInstance();
        Entity entity = mc.getCameraEntity();
        // This hook receives no arguments, so the world and camera entity come from the client; if
        // there is no world, camera entity or player, nothing is replaced.
        if (mc.level == null || entity == null || mc.player == null) return;
        // The search range is litematica's valid easy-place block range.
        RayTraceUtils.RayTraceWrapper wrapper = easyplacefixplus$aim(mc.level, entity,
                EasyPlaceUtils.getValidBlockRange(mc), false);
        if (wrapper != null) {
            EpDebug.say("прицел → " + EpDebug.at(wrapper.getBlockHitResult().getBlockPos()));
            cir.setReturnValue(wrapper);
        } else {
            // Logs which reason left no replacement: the ray hit nothing, or the hit cell needs no
            // click.
            EpDebug.say(current == null ? "прицел: мимо, на луче нет работы"
                    : "прицел: наведённой клетке клик не нужен, замены на луче нет");
        }
    }

    @Inject(method = "getGenericTrace(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;DZZZ)Lfi/dy/masa/litematica/util/RayTraceUtils$RayTraceWrapper;", at = @At("RETURN"), cancellable = true, require = 0)
    private static void easyplacefixplus$aimGenericPlants(Level level, Entity entity, double maxRange, boolean respectRange, boolean targetFluids, boolean schematicWinsTies, CallbackInfoReturnable<RayTraceUtils.RayTraceWrapper> cir) {
        if (!EasyPlaceModule.isActive() || !AutoPlaceState.inHandler()) return;
        RayTraceUtils.RayTraceWrapper current = cir.getReturnValue();
        // Only a schematic block hit can be a live target; any other result always goes on to the
        // search.
        boolean schematicHit = current != null
                && current.getHitType() == RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK;
        boolean deadEnd = schematicHit && easyplacefixplus$deadEnd(current);
        if (schematicHit && !deadEnd) return; // a live target keeps its own click
        // a schematic hit may only be replaced when it is a plant cell itself
        boolean plants = !schematicHit || easyplacefixplus$plantCell(current);
        RayTraceUtils.RayTraceWrapper wrapper = easyplacefixplus$aim(level, entity, maxRange, false);
        // Example: the ray hits a client-world block, so plants is true, and a plant cell found by
        // the search replaces it. If the ray hit a dead-end schematic cell that is not a plant,
        // plants is false and only a light cell can replace it.
        if (wrapper != null && plants && easyplacefixplus$plantCell(wrapper)) {
            EpDebug.say("прицел (лоза) → " + EpDebug.at(wrapper.getBlockHitResult().getBlockPos()));
            cir.setReturnValue(wrapper);
        } else if (wrapper != null && easyplacefixplus$lightCell(wrapper)) {
            // light block cells are always retargeted
            EpDebug.say("прицел (свет) → " + EpDebug.at(wrapper.getBlockHitResult().getBlockPos()));
            cir.setReturnValue(wrapper);
        }
    }

    private static boolean easyplacefixplus$lightCell(RayTraceUtils.RayTraceWrapper wrapper) {
        BlockHitResult hit = wrapper.getBlockHitResult();
        Level schematic = SchematicWorldHandler.getSchematicWorld();
        // Looks the cell up in the schematic world, so what the schematic wants there decides, not
        // what is in the client world.
        return hit != null && schematic != null
                && schematic.getBlockState(hit.getBlockPos()).getBlock() instanceof LightBlock;
    }

    private static boolean easyplacefixplus$plantCell(RayTraceUtils.RayTraceWrapper wrapper) {
        BlockHitResult hit = wrapper.getBlockHitResult();
        Level schematic = SchematicWorldHandler.getSchematicWorld();
        return hit != null && schematic != null
                && GrowingPlants.is(schematic.getBlockState(hit.getBlockPos()));
    }

    /** true when the hit is no schematic cell, or its cell needs neither a click nor a repair */
    private static boolean easyplacefixplus$deadEnd(RayTraceUtils.RayTraceWrapper wrapper) {
        try {
            // Any hit that is not a schematic block counts as a dead end.
            if (wrapper.getHitType() != RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK) return true;
            BlockHitResult hit = wrapper.getBlockHitResult();
            if (hit == null) return true;
            return !SchematicTarget.actionable(hit.getBlockPos())
                    && !StateRepair.needsFix(hit.getBlockPos());
        } catch (RuntimeException | LinkageError e) {
            // If the checks throw, the hit is treated as live, so litematica's own target stays.
            return false;
        }
    }

    @Nullable
    private static RayTraceUtils.RayTraceWrapper easyplacefixplus$aim(Level level, Entity entity, double maxRange, boolean furthest) {
        BlockHitResult hit;
        try {
            // A failure in the air search yields null, which every caller treats as no
            // replacement.
            hit = AirTarget.find(level, entity, maxRange, furthest);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
        // Any hit found is labelled a schematic block hit, whatever world it came from.
        return hit == null ? null
                : new RayTraceUtils.RayTraceWrapper(RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK, hit);
    }
}

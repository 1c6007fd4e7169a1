/*
 * Wraps litematica's easy-place entry point and several of its checks. On entry it either passes
 * straight through for container clicks, or tries entity placement, state repair and soil digging
 * in that order, ending the call with SUCCESS when one of them acts. Other hooks treat a cached
 * position as uncached while it still needs work, lift the placement restriction for container
 * clicks, give hanging signs empty protocol data, and let counted blocks accept more of the same
 * item. AutoPlaceState.enter and exit bracket the handler, so code called from inside it can tell
 * the handler is running.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.BlockFamilies;
import com.meldario.easyplacefixplus.core.ContainerClick;
import com.meldario.easyplacefixplus.core.CountedProgress;
import com.meldario.easyplacefixplus.core.EasyPlaceModule;
import com.meldario.easyplacefixplus.core.EntityPlace;
import com.meldario.easyplacefixplus.core.EpDebug;
import com.meldario.easyplacefixplus.core.SchematicTarget;
import com.meldario.easyplacefixplus.core.SoilDig;
import com.meldario.easyplacefixplus.core.StateRepair;

import fi.dy.masa.litematica.util.EasyPlaceUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.HangingSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(value = EasyPlaceUtils.class, remap = false)
public abstract class MixinEasyPlaceUtils {

    /** runs entity placement, state repair and soil digging before litematica's own placement */
    @Inject(method = "handleEasyPlace", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyplacefixplus$enter(CallbackInfoReturnable<InteractionResult> cir) {
        // Container passing is checked before the module-active test, so it applies even while the
        // module is off.
        if (ContainerClick.shouldPass()) {
            cir.setReturnValue(InteractionResult.PASS);
            return;
        }
        if (!EasyPlaceModule.isActive()) return;

        // Entered before the repairs run. A repair that acts calls exit itself below; the other
        // paths reach litematica's returns, where the RETURN hook calls exit.
        AutoPlaceState.enter();
        boolean repaired;
        try {
            // Short-circuit OR: the first step that reports work stops the others, so at most one
            // of entity placement, state repair or soil digging acts per call.
            repaired = EntityPlace.run() || StateRepair.run() || SoilDig.run();
        } catch (RuntimeException | LinkageError e) {
            return; // a failure leaves the placement to litematica
        }
        // Setting a return value at HEAD cancels the method, so the RETURN hook does not run and
        // exit has to be called here.
        if (repaired) {
            AutoPlaceState.exit();
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }

    @Inject(method = "handleEasyPlace", at = @At("RETURN"), require = 0)
    private static void easyplacefixplus$exit(CallbackInfoReturnable<InteractionResult> cir) {
        AutoPlaceState.exit();
        // Logs the handler's final result for debugging.
        EpDebug.say("handleEasyPlace → " + cir.getReturnValue());
    }

    /** a cached position that still needs work is not treated as cached */
    @Inject(method = "easyPlaceIsPositionCached", at = @At("RETURN"), cancellable = true, require = 0)
    private static void easyplacefixplus$letCountedGrow(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Only a true (cached) answer can be overridden; a false answer is never turned into true.
        if (!EasyPlaceModule.isActive() || !Boolean.TRUE.equals(cir.getReturnValue())) return;
        // If any of the three checks reports outstanding work, the answer becomes false, so
        // litematica tries the position again.
        if (CountedProgress.stillGrowing(pos) || StateRepair.needsFix(pos) || SchematicTarget.needsClick(pos)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Both overloads of the restriction check are hooked, so container clicks get through
     * whichever one litematica calls.
     */
    @Inject(method = "placementRestrictionInEffect()Z", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyplacefixplus$letContainerThrough(CallbackInfoReturnable<Boolean> cir) {
        if (ContainerClick.shouldPass()) cir.setReturnValue(false);
    }

    @Inject(method = "placementRestrictionInEffect(Lnet/minecraft/client/Minecraft;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyplacefixplus$letContainerThroughMc(Minecraft mc, CallbackInfoReturnable<Boolean> cir) {
        if (ContainerClick.shouldPass()) cir.setReturnValue(false);
    }

    /** hanging signs get empty placement protocol data */
    @Inject(method = "applyPlacementProtocolAll", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyplacefixplus$keepHangingSigns(BlockPos pos, BlockState stateSchematic, Vec3 hitVec, CallbackInfoReturnable<EasyPlaceUtils.PlacementProtocolData> cir) {
        if (!EasyPlaceModule.isActive()) return;
        // Replacing the result at HEAD skips litematica's protocol computation for every hanging
        // sign.
        if (stateSchematic.getBlock() instanceof HangingSignBlock) {
            cir.setReturnValue(new EasyPlaceUtils.PlacementProtocolData());
        }
    }

    /** counted blocks (e.g. several per cell) are checked against the held item */
    @Inject(method = "easyPlaceBlockChecksCancel", at = @At("HEAD"), cancellable = true, require = 0)
    private static void easyplacefixplus$checkWithRequiredItem(BlockState stateSchematic, BlockState stateClient,
                                                               Player player, HitResult trace, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        try {
            // Returns without setting a value, which leaves litematica's check in charge, when the
            // module is off, nothing is held, the trace is not a block hit, the schematic block
            // has no count property, or the client block differs from the schematic's.
            if (!EasyPlaceModule.isActive() || stack.isEmpty()
                    || !(trace instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK
                    || BlockFamilies.countProperty(stateSchematic) == null
                    || !stateClient.is(stateSchematic.getBlock())) return;

            // the same item may still be added while the count is below the schematic's
            IntegerProperty property = BlockFamilies.countProperty(stateSchematic);
            // Example: the schematic wants 3 and the world has 2 of the same block. Holding that
            // block's item gives 2 < 3, so the check returns false, does not cancel, and another
            // one can be added.
            if (stack.is(stateSchematic.getBlock().asItem())
                    && BlockFamilies.count(stateClient, property) < BlockFamilies.count(stateSchematic, property)) {
                cir.setReturnValue(false);
                return;
            }

            // Otherwise vanilla replaceability decides, for the held stack at the hit in the main
            // hand; a client block that cannot be replaced makes the check cancel.
            BlockPlaceContext context = new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, hit);
            cir.setReturnValue(!stateClient.canBeReplaced(context));
        } catch (RuntimeException | LinkageError e) {
            // leave litematica's own check in place
        }
    }
}

/*
 * Hooks the client's game mode so that block clicks, item use and digging pass through the module
 * first. At the start of useItemOn, StrictGuard may cancel the click; otherwise PlacementGuard
 * picks one of five outcomes: pass, cancel, own placement through StateFixer or WaterPlace, or a
 * click that may be held back until the pose reaches the server and may be re-sent under that
 * pose. A static reentrant flag shared by these hooks lets the nested useItemOn calls skip all
 * checks. RETURN hooks stamp the sequence and report accepted automated clicks and own-inventory
 * clicks to InventorySync. The three dig entry points ask DigGuard, and only the start of digging
 * picks a tool.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.DigGuard;
import com.meldario.easyplacefixplus.core.EpDebug;
import com.meldario.easyplacefixplus.core.InventorySync;
import com.meldario.easyplacefixplus.core.LookSpoof;
import com.meldario.easyplacefixplus.core.PlacementGuard;
import com.meldario.easyplacefixplus.core.PoseAhead;
import com.meldario.easyplacefixplus.core.StateFixer;
import com.meldario.easyplacefixplus.core.StrictGuard;
import com.meldario.easyplacefixplus.core.ToolPick;
import com.meldario.easyplacefixplus.core.WaterPlace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Проверка и переписывание кликов:
 * <ol>
 *   <li>{@code StrictGuard} — отмена запрещённых кликов;</li>
 *   <li>{@code StateFixer} и {@code WaterPlace} — собственная установка вместо клика;</li>
 *   <li>{@code PoseAhead} — ожидание, пока поза дойдёт до сервера, и клик с нужным углом;</li>
 *   <li>{@code DigGuard} — защита блоков от ломания.</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
@Mixin(MultiPlayerGameMode.class)
public abstract class MixinMultiPlayerGameMode {

	/** На время собственного вызова useItemOn проверки пропускаются */
	@Unique
	private static boolean easyplacefixplus$reentrant = false;

	/** Использование предмета, которое WaterPlace считает лишним, отменяется */
	@Inject(method = "useItem", at = @At("HEAD"), cancellable = true)
	private void easyplacefixplus$guardWaterUse(final Player player, final InteractionHand hand, final CallbackInfoReturnable<InteractionResult> cir) {
		boolean stray;
		try {
			// An exception leaves the call uncancelled, so vanilla useItem goes ahead.
			stray = WaterPlace.strayUse(player, hand);
		} catch (final RuntimeException | LinkageError e) {
			return;
		}
		if (stray) {
			cir.setReturnValue(InteractionResult.FAIL);
		}
	}

	/** Штамп последовательности ПОСЛЕ самого метода, при любом исходе */
	@Inject(method = "useItemOn", at = @At("RETURN"))
	private void easyplacefixplus$stampOnBlock(final LocalPlayer player, final InteractionHand hand, final BlockHitResult hit, final CallbackInfoReturnable<InteractionResult> cir) {
		// A call cancelled at HEAD returns before any RETURN point, so this runs only for calls
		// that reach the vanilla body, including the nested rewritten click.
		easyplacefixplus$stamp();
		try {
			// принятый автоматический клик отмечается для синхронизации инвентаря
			if (cir.getReturnValue() != null && cir.getReturnValue().consumesAction() && AutoPlaceState.isAutomated(FixConfigs.EP_AUTOMATION_WINDOW.getIntegerValue())) {
				InventorySync.onPlaceClick();
			}
		} catch (final RuntimeException | LinkageError e) {
			// ошибка модуля не мешает клику
		}
	}

	/** Клик в собственном инвентаре игрока отмечается для синхронизации */
	@Inject(method = "handleContainerInput", at = @At("HEAD"))
	private void easyplacefixplus$inventoryClick(final int containerId, final int slot, final int button, final ContainerInput input, final Player player, final CallbackInfo ci) {
		// Only the player's own inventory menu, matched by container id, is reported; clicks in
		// other open containers are ignored.
		if (player != null && player.inventoryMenu != null && containerId == player.inventoryMenu.containerId) {
			InventorySync.onInventoryClick();
		}
	}

	/** Штамп последовательности и после использования предмета */
	@Inject(method = "useItem", at = @At("RETURN"))
	private void easyplacefixplus$stampOnUse(final Player player, final InteractionHand hand, final CallbackInfoReturnable<InteractionResult> cir) {
		easyplacefixplus$stamp();
	}

	@Unique
	private static void easyplacefixplus$stamp() {
		try {
			// Failures are swallowed so that stamping can never break the click it follows.
			AutoPlaceState.stampSequence();
		} catch (final RuntimeException | LinkageError e) {
			// ошибка модуля не мешает клику
		}
	}

	@Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
	private void easyplacefixplus$guard(final LocalPlayer player,
										final InteractionHand hand,
										final BlockHitResult hit,
										final CallbackInfoReturnable<InteractionResult> cir) {
		// This is set only while StateFixer, WaterPlace or the rewritten click runs, so their own
		// useItemOn calls go through untouched and do not loop back into this hook.
		if (easyplacefixplus$reentrant) {
			return;
		}
		try {
			// If StrictGuard fails, the click is still judged by PlacementGuard below.
			if (StrictGuard.blocks(player, hand, hit)) {
				cir.setReturnValue(InteractionResult.FAIL);
				return;
			}
		} catch (final RuntimeException | LinkageError e) {
			// ошибка модуля не мешает клику
		}
		final PlacementGuard.Decision decision;
		try {
			decision = PlacementGuard.decide(player, hand, hit);
		} catch (final RuntimeException | LinkageError e) {
			return; // при ошибке клик идёт как ванильный
		}

		switch (decision) {
			// Pass sets no return value, so vanilla useItemOn runs unchanged.
			case PlacementGuard.Decision.Pass ignored -> {}
			case PlacementGuard.Decision.Cancel ignored -> cir.setReturnValue(InteractionResult.FAIL);
			case PlacementGuard.Decision.Fix fix -> {
				// The finally block clears the flag even if StateFixer throws, so later clicks are
				// checked again.
				easyplacefixplus$reentrant = true;
				try {
					final boolean done = StateFixer.run(Minecraft.getInstance(), player, fix.pos(), fix.schematic(), fix.world(), fix.face());
					// The module's own placement replaces the vanilla click entirely; its boolean
					// becomes SUCCESS or FAIL.
					cir.setReturnValue(done ? InteractionResult.SUCCESS : InteractionResult.FAIL);
				} finally {
					easyplacefixplus$reentrant = false;
				}
			}
			case PlacementGuard.Decision.Water water -> {
				easyplacefixplus$reentrant = true;
				try {
					final boolean done = WaterPlace.place(Minecraft.getInstance(), player, hand, water.pos(), water.pose(), water.world());
					cir.setReturnValue(done ? InteractionResult.SUCCESS : InteractionResult.FAIL);
				} finally {
					easyplacefixplus$reentrant = false;
				}
			}
			case PlacementGuard.Decision.Click click -> {
				// A click with no hit of its own keeps the player's original hit.
				final BlockHitResult target = click.hit() == null ? hit : click.hit();
				// head stays false when there is no pose, so the wait message at the deferral
				// branch only mentions the movement packet.
				final boolean head = click.pose() != null && PoseAhead.headMatters(player, hand, target, click.pose());
				// поза ещё не дошла до сервера — клик откладывается
				if (click.pose() != null && PoseAhead.deferring(player, click.pose(), head)) {
					EpDebug.say(head ? "жду, пока угол проживёт на сервере тик: блок встаёт по голове"
							: "жду свой пакет движения с углом");
					// The held-back click reports FAIL to its caller.
					cir.setReturnValue(InteractionResult.FAIL);
					return;
				}
				// Marking happens before the rewrites check, so clicks that are passed through
				// unchanged are still recorded.
				if (click.markPos() != null && click.markState() != null) {	// позиция клика запоминается
					AutoPlaceState.markClicked(click.markPos(), click.markState());
				}
				if (!click.rewrites()) {
					return; // клик уходит как есть
				}

				final MultiPlayerGameMode self = (MultiPlayerGameMode) (Object) this;
				// With no pose to apply, the player's current pose is used.
				final LookSpoof.Pose pose = click.pose() == null ? LookSpoof.Pose.of(player) : click.pose();
				easyplacefixplus$reentrant = true;	// повторный вызов проходит без проверок
				try {
					// PoseAhead runs the nested click under the pose; that call re-enters this
					// hook, where the reentrant flag returns at once, and its result replaces this
					// one.
					final InteractionResult result = PoseAhead.applied(player, pose,
							() -> self.useItemOn(player, hand, target));
					EpDebug.say("переписанный клик → " + result);
					cir.setReturnValue(result);
				} finally {
					easyplacefixplus$reentrant = false;
				}
			}
		}
	}

	@Inject(method = "startDestroyBlock", at = @At("HEAD"), cancellable = true)
	private void easyplacefixplus$guardDigStart(final BlockPos pos, final Direction face, final CallbackInfoReturnable<Boolean> cir) {
		try {
			// A guarded block makes startDestroyBlock return false without digging, and no tool is
			// picked for it.
			if (DigGuard.blocks(pos)) {
				cir.setReturnValue(false);
				return;
			}
			// Only the start of digging picks a tool; continueDestroyBlock and destroyBlock only
			// check DigGuard.
			ToolPick.before(pos); // подбор инструмента перед началом копания
		} catch (final RuntimeException | LinkageError e) {
			// ошибка модуля не мешает копанию
		}
	}

	@Inject(method = "continueDestroyBlock", at = @At("HEAD"), cancellable = true)
	private void easyplacefixplus$guardDigContinue(final BlockPos pos, final Direction face, final CallbackInfoReturnable<Boolean> cir) {
		// Continued digging gets the same DigGuard check on every call.
		easyplacefixplus$guardDig(pos, cir);
	}

	@Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
	private void easyplacefixplus$guardDigInstant(final BlockPos pos, final CallbackInfoReturnable<Boolean> cir) {
		// Instant breaking is guarded too, so a protected block cannot be destroyed on any of the
		// three paths.
		easyplacefixplus$guardDig(pos, cir);
	}

	@Unique
	private static void easyplacefixplus$guardDig(final BlockPos pos, final CallbackInfoReturnable<Boolean> cir) {
		try {
			// Errors are ignored, and the dig goes ahead as vanilla.
			if (DigGuard.blocks(pos)) {
				cir.setReturnValue(false);
			}
		} catch (final RuntimeException | LinkageError e) {
			// ошибка модуля не мешает копанию
		}
	}
}

package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.EasyPlaceModule;
import com.meldario.easyplacefixplus.core.EpDebug;
import com.meldario.easyplacefixplus.core.InventorySync;

import fi.dy.masa.malilib.util.InventoryUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Обмен предмета в руку через malilib откладывается, пока сервер не ответил
 * на прошлую автоматическую установку.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = InventoryUtils.class, remap = false)
public abstract class MixinMalilibInventoryUtils {

	/**
	 * require = 0 — при отсутствии мишени миксин мягко пропускается.
	 */
	@Inject(method = "swapItemToMainHand", at = @At("HEAD"), cancellable = true, require = 0)
	private static void easyplacefixplus$waitForServer(ItemStack stack, Minecraft mc,
			CallbackInfoReturnable<Boolean> cir) {
		// Any module failure is swallowed so malilib's swap still runs. The own-swap mark below is
		// set either way.
		try {
			if (EasyPlaceModule.isActive()
					&& AutoPlaceState.isAutomated(FixConfigs.EP_AUTOMATION_WINDOW.getIntegerValue())
					&& InventorySync.swapTooSoon()) {
				// Counts each swap held back while the server's answer to the last automated
				// placement is still pending.
				InventorySync.swapWaits++;
				EpDebug.say("обмен " + stack.getItem() + " в руку ждёт: ответ сервера на прошлую установку ещё в пути");
				// The swap is skipped. The RETURN hook does not run after a HEAD cancel, so no
				// own-swap mark is left set.
				cir.setReturnValue(false);    // обмен не выполнен — ждём ответа сервера
				return;
			}
		} catch (final RuntimeException | LinkageError e) {
			// ошибка модуля не должна мешать обмену malilib
		}
		// Set only when the swap really runs. The RETURN hook clears it.
		InventorySync.ownSwap(true);
	}

	/**
	 * Завершение обмена: снимаем отметку собственного обмена.
	 */
	@Inject(method = "swapItemToMainHand", at = @At("RETURN"), require = 0)
	private static void easyplacefixplus$swapDone(ItemStack stack, Minecraft mc,
			CallbackInfoReturnable<Boolean> cir) {
		// Pairs with the mark set at HEAD. It is reached only on a normal return, not when the
		// method throws.
		InventorySync.ownSwap(false);
	}
}

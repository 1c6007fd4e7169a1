/*
 * Chooses which item Litematica's material cache asks for when a block state is to be placed.
 * While the module is active and the EasyPlace handler is running, the HEAD hook tries a fixed
 * chain of substitutions and returns the first one that matches; if none does, Litematica's own
 * lookup runs. Two more hooks run every time: one gives light blocks and growing-plant bodies an
 * item when Litematica's override is empty, and one sets a vine stack's count to its number of
 * grown faces.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.meldario.easyplacefixplus.core.AutoPlaceState;
import com.meldario.easyplacefixplus.core.Conversions;
import com.meldario.easyplacefixplus.core.EasyPlaceModule;
import com.meldario.easyplacefixplus.core.GrassSwap;
import com.meldario.easyplacefixplus.core.GrowingPlants;
import com.meldario.easyplacefixplus.core.ItemData;
import com.meldario.easyplacefixplus.core.Potting;
import com.meldario.easyplacefixplus.core.Stripping;

import fi.dy.masa.litematica.materials.MaterialCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrowingPlantBodyBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * EasyPlace: какой предмет нужно достать из инвентаря, чтобы поставить данный
 * стейт. Во время автоматической установки часть стейтов получает свой предмет.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = MaterialCache.class, remap = false)
public abstract class MixinMaterialCache {

	@Inject(method = "getRequiredBuildItemForState(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"), cancellable = true, require = 0)
	private void easyplacefixplus$itemForEasyPlace(final BlockState state, final Level world, final BlockPos pos, final CallbackInfoReturnable<ItemStack> cir) {
		// The flag set by the WorldUtils hook keeps these substitutions to EasyPlace actions;
		// other callers of the cache get Litematica's answer.
		if (EasyPlaceModule.isActive() && AutoPlaceState.inHandler()) {
			// The order matters because the first match wins: a state that Potting recognises asks
			// for a flower pot even if a later check would also match it.
			if (Potting.plant(state) != null) {
				cir.setReturnValue(new ItemStack(Blocks.FLOWER_POT));
				return;
			}
			// подмена на землю, если GrassSwap этого хочет
			if (GrassSwap.wants(state)) {
				cir.setReturnValue(new ItemStack(Blocks.DIRT));
				return;
			}
			// растущее растение ставится своим предметом
			if (GrowingPlants.is(state)) {
				final Item item = GrowingPlants.item(state);
				if (item != null) {
					cir.setReturnValue(new ItemStack(item));
					return;
				}
			}
			// обтёсанный блок: подмена на необтёсанный из инвентаря
			final LocalPlayer player = Minecraft.getInstance().player;
			// With no player, both inventory-based substitutions are skipped and only the ItemData
			// step can still apply.
			final ItemStack plain = player == null ? null : Stripping.substitute(player, state);
			if (plain != null) {
				cir.setReturnValue(plain);
				return;
			}
			// блок, получаемый превращением из базового предмета
			final ItemStack base = player == null ? null : Conversions.substitute(player, state);
			if (base != null) {
				cir.setReturnValue(base);
				return;
			}
			// нужный предмет зависит от данных блока в позиции
			if (world != null && ItemData.matters(state)) {
				final ItemStack stack = ItemData.required(world, pos, state);
				// An empty required stack leaves the return value unset, so the original method
				// runs and Litematica's own item is used.
				if (!stack.isEmpty()) {
					ItemData.reportIfMissing(pos, stack);
					// The missing-item report comes first; then the cache returns whatever
					// ItemData.owned picks for this player.
					cir.setReturnValue(ItemData.owned(player, stack));
				}
				// Any state that ItemData handles ends the chain here, whether or not a stack was
				// set.
				return;
			}
		}
	}

	/**
	 * Свет и тело растущего растения получают свой предмет, если Litematica не дала замены.
	 */
	@Inject(method = "getStateToItemOverride", at = @At("RETURN"), cancellable = true, require = 0)
	private void easyplacefixplus$growingPlantBody(final BlockState state, final CallbackInfoReturnable<ItemStack> cir) {
		// Both null and an empty stack count as "no override" in the checks below.
		final ItemStack override = cir.getReturnValue();
		if ((override == null || override.isEmpty()) && state.getBlock() instanceof LightBlock) {
			cir.setReturnValue(ItemData.lightStack(state));
		} else if ((override == null || override.isEmpty()) && state.getBlock() instanceof GrowingPlantBodyBlock) {
			// If GrowingPlants gives no item, the empty override is kept.
			final Item item = GrowingPlants.item(state);
			if (item != null) {
				cir.setReturnValue(new ItemStack(item));
			}
		}
	}

	/**
	 * Лозе нужно по предмету на каждую выросшую грань — вписываем это число в стек.
	 */
	@Inject(method = "overrideStackSize", at = @At("TAIL"), require = 0)
	private void easyplacefixplus$vineFaces(final BlockState state, final ItemStack stack, final CallbackInfo ci) {
		if (state.getBlock() instanceof VineBlock && !stack.isEmpty()) {
			int faces = 0;
			// Each direction property that is true counts as one face; for example, north and up
			// set gives faces = 2, so the stack count becomes 2.
			for (final BooleanProperty property : VineBlock.PROPERTY_BY_DIRECTION.values()) {
				if (state.hasProperty(property) && state.getValue(property)) {
					faces++;
				}
			}
			// With 0 or 1 faces, the count Litematica set is left as it is.
			if (faces > 1) {
				stack.setCount(faces);
			}
		}
	}
}

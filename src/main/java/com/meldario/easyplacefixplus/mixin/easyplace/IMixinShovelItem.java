/*
 * Exposes a static map field of the targeted class, from class_2248 keys to class_2680 values, to
 * client code through a Mixin accessor.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1821;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1821.class)
public interface IMixinShovelItem
{
	/**
	 * Mixin replaces this throwing body when the mixin is applied.
	 */
	@Accessor("field_8912")
	public static Map<class_2248, class_2680> easyplacefixplus$flattenables() { throw new AssertionError(); }
}

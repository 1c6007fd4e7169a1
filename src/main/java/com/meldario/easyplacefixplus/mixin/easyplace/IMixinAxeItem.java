/*
 * Exposes a static map field of the targeted class to client code through a Mixin accessor.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1743;
import net.minecraft.class_2248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1743.class)
public interface IMixinAxeItem
{
	/**
	 * Mixin replaces this throwing body when the mixin is applied.
	 */
	@Accessor("field_7898")
	public static Map<class_2248, class_2248> easyplacefixplus$strippables() { throw new AssertionError(); }
}

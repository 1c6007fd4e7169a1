/*
 * Exposes a static map field of the targeted class to client code through a Mixin accessor; the
 * map pairs each class_2248 key with a Predicate and a Consumer.
 */
package com.meldario.easyplacefixplus.mixin.easyplace;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1794;
import net.minecraft.class_1838;
import net.minecraft.class_2248;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1794.class)
public interface IMixinHoeItem
{
	/**
	 * Mixin replaces this body, so the throw only runs if the mixin failed to apply.
	 */
	@Accessor("field_8023")
	public static Map<class_2248, Pair<Predicate<class_1838>, Consumer<class_1838>>> easyplacefixplus$tillables() { throw new AssertionError(); }
}

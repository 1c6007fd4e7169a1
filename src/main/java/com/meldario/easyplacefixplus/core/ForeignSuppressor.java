package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.util.Chat;

import fi.dy.masa.malilib.config.IConfigBoolean;

import java.lang.reflect.Field;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Switches off {@code easyplacefix}'s {@code ENABLE_FIX} toggle while this module is
 * active, and switches it back on afterwards if it was turned off here.
 */
@Environment(EnvType.CLIENT)
public final class ForeignSuppressor
{
	private static final String MOD_ID = "easyplacefix";

	/** The foreign toggle is checked once per this many ticks. */
	private static final int CHECK_EVERY_TICKS = 20;

	/**
	 * Null when the mod is absent or its field is not an IConfigBoolean; then the tick does
	 * nothing.
	 */
	private static final IConfigBoolean FOREIGN_TOGGLE = resolve();

	private static int ticks;
	private static boolean suppressed;

	private ForeignSuppressor()
	{
	}

	private static IConfigBoolean resolve()
	{
		if (!FabricLoader.getInstance().isModLoaded(MOD_ID))
		{
			return null;
		}

		try
		{
			Class<?> config = Class.forName("org.uiop.easyplacefix.config.easyPlacefixConfig");
			Field toggle = config.getField("ENABLE_FIX");

			return toggle.get(null) instanceof IConfigBoolean b ? b : null;
		}
		catch (ReflectiveOperationException | LinkageError e)
		{
			return null;
		}
	}

	public static void onClientTick(Minecraft mc)
	{
		// The counter only advances while a world is loaded.
		if (FOREIGN_TOGGLE == null || mc.level == null || ++ticks < CHECK_EVERY_TICKS)
		{
			return;
		}

		ticks = 0;

		if (EasyPlaceModule.isActive())
		{
			// Toggles the foreign option off again whenever it is seen on, re-announcing each
			// time.
			if (FOREIGN_TOGGLE.getBooleanValue())
			{
				FOREIGN_TOGGLE.setBooleanValue(false);
				suppressed = true;
				Chat.send(Chat.tr("easyplacefixplus.message.ep_foreign_suppressed", Chat.TEXT));
			}
		}
		else if (suppressed)
		{
			// Only restore a toggle that was switched off here.
			suppressed = false;

			// The flag is cleared even when the toggle was already turned back on elsewhere.
			if (!FOREIGN_TOGGLE.getBooleanValue())
			{
				FOREIGN_TOGGLE.setBooleanValue(true);
				Chat.send(Chat.tr("easyplacefixplus.message.ep_foreign_restored", Chat.TEXT));
			}
		}
	}
}

/*
 * Reports whether the module is enabled by reading the EP_ENABLED option on every call, with no
 * cached state.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Central on/off switch.
 */
@Environment(EnvType.CLIENT)
public final class EasyPlaceModule
{
	private EasyPlaceModule()
	{
	}

	public static boolean isActive()
	{
		return FixConfigs.EP_ENABLED.getBooleanValue();
	}
}

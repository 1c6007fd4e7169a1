package com.meldario.easyplacefixplus.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the flag by which {@code easyplacefix} locks the player's look.
 *
 * <p>The foreign class is resolved by name, so nothing links against it when that mod
 * is absent. A static {@code isLookLocked()} method is preferred; otherwise the public
 * {@code notChangPlayerLook} field is read.
 */
@Environment(EnvType.CLIENT)
public final class ForeignLookLock
{
	private static final String MOD_ID = "easyplacefix";
	private static final String OWNER = "com.tick_ins.tick.TickThread";

	@Nullable
	private static final Method LOCKED = resolveMethod();

	@Nullable
	private static final Field FLAG = LOCKED != null ? null : resolveField();

	private ForeignLookLock()
	{
	}

	private static boolean present()
	{
		return FabricLoader.getInstance().isModLoaded(MOD_ID);
	}

	@Nullable
	private static Method resolveMethod()
	{
		if (!present())
		{
			return null;
		}

		try
		{
			return Class.forName(OWNER).getMethod("isLookLocked");
		}
		catch (ReflectiveOperationException | LinkageError e)
		{
			return null;
		}
	}

	@Nullable
	private static Field resolveField()
	{
		if (!present())
		{
			return null;
		}

		try
		{
			return Class.forName(OWNER).getField("notChangPlayerLook");
		}
		catch (ReflectiveOperationException | LinkageError e)
		{
			return null;
		}
	}

	/** Whether the foreign mod's look lock is set right now. */
	public static boolean armed()
	{
		try
		{
			if (LOCKED != null)
			{
				// Only a Boolean TRUE result counts; null or any other value reads as unlocked.
				return Boolean.TRUE.equals(LOCKED.invoke(null));
			}

			return FLAG != null && FLAG.getBoolean(null);
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			// Any reflection or runtime failure reads as unlocked rather than stopping the caller.
			return false;
		}
	}
}

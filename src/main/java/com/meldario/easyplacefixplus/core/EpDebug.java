/*
 * Prints gray "[EP]" chat lines to the local player while the debug option is on, dropping
 * identical messages repeated within 800 ms; at and name format positions and blocks for callers.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Chat trace for the auto-placement path, behind the debug option.
 *
 * <p>Identical messages repeated within a short time are collapsed.
 */
@Environment(EnvType.CLIENT)
public final class EpDebug
{
	/** An identical message within this many milliseconds is not shown again. */
	private static final long REPEAT_MS = 800L;

	private static String lastMessage = "";
	private static long lastMs;

	private EpDebug()
	{
	}

	public static boolean on()
	{
		return FixConfigs.EP_DEBUG.getBooleanValue();
	}

	public static void say(String message)
	{
		if (!on())
		{
			return;
		}

		long now = Util.getMillis();

		// Example: the same text at 1000 ms and 1500 ms shows once, and at 1900 ms it shows again
		// (900 ≥ 800), because a suppressed repeat does not refresh lastMs.
		if (message.equals(lastMessage) && now - lastMs < REPEAT_MS)
		{
			return;
		}

		lastMessage = message;
		lastMs = now;

		Minecraft mc = Minecraft.getInstance();

		// The message is recorded as the last one even when there is no player to show it.
		if (mc.player != null)
		{
			mc.player.sendSystemMessage(Component.literal("[EP] " + message).withStyle(ChatFormatting.GRAY));
		}
	}

	public static String at(BlockPos pos)
	{
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}

	public static String name(BlockState state)
	{
		try
		{
			return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
		}
		catch (RuntimeException e)
		{
			// Falls back to the block's toString when the registry lookup throws.
			return state.getBlock().toString();
		}
	}
}

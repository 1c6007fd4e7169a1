package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Refuses the dig when it would undo a block that already matches the schematic,
 * and optionally any dig outside the schematic.
 */
@Environment(EnvType.CLIENT)
public final class DigGuard
{
	/** The overlay hint is shown at most once per this many ticks. */
	private static final int HINT_INTERVAL_TICKS = 20;

	/**
	 * MIN_VALUE marks that no hint has been shown yet, so the first one always appears.
	 */
	private static int lastHintTick = Integer.MIN_VALUE;

	private DigGuard()
	{
	}

	/**
	 * Whether an attack aimed at {@code pos} should be cancelled.
	 */
	public static boolean blocks(BlockPos pos)
	{
		if (!FixConfigs.EP_DIG_GUARD.getBooleanValue() || !EasyPlaceModule.isActive())
		{
			return false;
		}

		// A dig that SoilDig reports as in progress at this position is always let through.
		if ((FixConfigs.EP_DIG_GUARD_EP_ONLY.getBooleanValue() && !easyPlaceOn()) || SoilDig.digging(pos))
		{
			return false;
		}

		Minecraft mc = Minecraft.getInstance();
		ClientLevel level = mc.level;
		LocalPlayer player = mc.player;

		if (level == null || player == null)
		{
			return false;
		}

		// Shulker boxes are never guarded.
		if (level.getBlockState(pos).getBlock() instanceof ShulkerBoxBlock)
		{
			return false;
		}

		// Outside the schematic the dig is only refused when that option is on.
		if (!SchematicTarget.insideSchematic(pos))
		{
			if (!FixConfigs.EP_DIG_GUARD_OUTSIDE.getBooleanValue())
			{
				return false;
			}

			hint(player, "easyplacefixplus.dig_guard.outside");
			EpDebug.say("копание " + EpDebug.at(pos) + " отменено: вне схемы");
			return true;
		}

		WorldSchematic world = schematicWorld();

		// With the correct-block option off, digs inside the schematic are never refused.
		if (world == null || !FixConfigs.EP_DIG_GUARD_CORRECT.getBooleanValue())
		{
			return false;
		}

		BlockState wanted = world.getBlockState(pos);

		// Air in the schematic means the block is unwanted, so digging it is allowed.
		if (wanted.isAir() || !matches(wanted, level.getBlockState(pos)))
		{
			return false;
		}

		hint(player, "easyplacefixplus.dig_guard.correct");
		EpDebug.say("копание " + EpDebug.at(pos) + " отменено: блок уже как в схеме");
		return true;
	}

	/**
	 * Whether the world block counts as matching the schematic: identical, the same
	 * stair shape, or a difference that placement cannot change.
	 */
	static boolean matches(BlockState wanted, BlockState world)
	{
		// Identity comparison works because block states are shared instances; equal states are
		// the same object.
		return wanted == world
			|| Stairs.sameShape(wanted, world)
			|| Controllable.placementCannotChange(wanted, world);
	}

	/**
	 * Whether EasyPlace is currently switched on in Litematica itself; false if the
	 * option cannot be read.
	 */
	static boolean easyPlaceOn()
	{
		try
		{
			return Configs.Generic.EASY_PLACE_MODE.getBooleanValue();
		}
		catch (RuntimeException | LinkageError e)
		{
			return false;
		}
	}

	private static void hint(LocalPlayer player, String key)
	{
		int now = player.tickCount;

		// A negative difference, such as after tickCount resets on respawn, shows the hint at once
		// instead of suppressing it. Example: last 100, now 110 is suppressed; now 120 shows.
		if (lastHintTick != Integer.MIN_VALUE
			&& now - lastHintTick >= 0 && now - lastHintTick < HINT_INTERVAL_TICKS)
		{
			return;
		}

		lastHintTick = now;
		player.sendOverlayMessage(Component.translatable(key));
	}

	@Nullable
	private static WorldSchematic schematicWorld()
	{
		try
		{
			return SchematicWorldHandler.getSchematicWorld();
		}
		catch (RuntimeException | LinkageError e)
		{
			return null;
		}
	}
}

package com.meldario.easyplacefixplus.core;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Re-clicks a place that the client cancelled on its side.
 *
 * <p>Each queued position is retried once, after a short wait, and only while it is
 * still open in the world and still wanted by the schematic.
 */
@Environment(EnvType.CLIENT)
public final class DeferredPlace
{
	/** How long to let the held item and the look settle before re-clicking. */
	private static final int MIN_WAIT_TICKS = 2;

	/** After this many ticks an entry is dropped. */
	private static final int MAX_WAIT_TICKS = 40;

	/** Beyond this the oldest entry is dropped. */
	private static final int QUEUE_LIMIT = 8;

	/**
	 * Shared by all callers and touched only from the client tick and schedule; holds at most
	 * QUEUE_LIMIT entries, oldest first.
	 */
	private static final Deque<Entry> QUEUE = new ArrayDeque<>();

	private DeferredPlace()
	{
	}

	public static void schedule(BlockPos pos, InteractionHand hand)
	{
		// A position already waiting is not queued twice, and its wait is not restarted.
		for (Entry e : QUEUE)
		{
			if (e.target.equals(pos))
			{
				return;
			}
		}

		if (QUEUE.size() >= QUEUE_LIMIT)
		{
			QUEUE.pollFirst();
		}

		// Stored immutable so a mutable position the caller keeps reusing cannot move the entry.
		QUEUE.addLast(new Entry(pos.immutable(), hand));
	}

	public static void clear()
	{
		QUEUE.clear();
	}

	public static void onClientTick(Minecraft mc)
	{
		if (QUEUE.isEmpty())
		{
			return;
		}

		LocalPlayer player = mc.player;

		// Without a world, game mode or active module the pending re-clicks are dropped rather
		// than kept for later.
		if (player == null || mc.level == null || mc.gameMode == null || !EasyPlaceModule.isActive())
		{
			QUEUE.clear();
			return;
		}

		for (Entry e : QUEUE)
		{
			++e.ticks;
		}

		// Counting happens before the drop, so an entry lives through at most 40 ticks.
		QUEUE.removeIf(e -> e.ticks > MAX_WAIT_TICKS);

		Entry entry = QUEUE.peekFirst();

		// Only the head is tried; a younger entry behind it waits even if it is ready. While the
		// foreign look lock is set, nothing is polled, so ticks keep counting toward the drop.
		if (entry == null || entry.ticks < MIN_WAIT_TICKS || ForeignLookLock.armed())
		{
			return;
		}

		// Removed before the check, so an entry that is no longer wanted is discarded, not
		// retried.
		QUEUE.pollFirst();

		if (!stillWanted(mc, player, entry))
		{
			return;
		}

		// Clicks the top face at the cell's centre.
		BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(entry.target), Direction.UP, entry.target, false);
		mc.gameMode.useItemOn(player, entry.hand, hit);
	}

	/**
	 * Only re-click a place that is still replaceable in the world, still non-air in
	 * the schematic, and still matches the held block item.
	 */
	private static boolean stillWanted(Minecraft mc, LocalPlayer player, Entry entry)
	{
		WorldSchematic world = schematicWorld();

		// Returns false when no schematic world is loaded or the cell is already occupied.
		if (world == null || !mc.level.getBlockState(entry.target).canBeReplaced())
		{
			return false;
		}

		BlockState wanted = world.getBlockState(entry.target);
		ItemStack held = player.getItemInHand(entry.hand);

		return !wanted.isAir()
			&& held.getItem() instanceof BlockItem
			&& wanted.getBlock().asItem() == held.getItem();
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

	private static final class Entry
	{
		final BlockPos target;
		final InteractionHand hand;
		int ticks;

		Entry(BlockPos target, InteractionHand hand)
		{
			this.target = target;
			this.hand = hand;
		}
	}
}

package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A second click on the same block, for what its shape needs second.
 *
 * <p>Placed positions are queued and checked on later ticks; when the block in the
 * world still differs from the schematic, a corrective click is sent, at most one
 * per tick.
 */
@Environment(EnvType.CLIENT)
public final class FollowUp
{
	/** Entries waiting longer than this many ticks are dropped. */
	private static final int MAX_TICKS = 100;

	/** Clicks on one position before it is given up. */
	private static final int CLICK_LIMIT = 30;

	/** Beyond this the oldest entry is dropped. */
	private static final int QUEUE_LIMIT = 16;

	private static final Deque<Entry> QUEUE = new ArrayDeque<>();

	private FollowUp()
	{
	}

	/** Queues a position, or restarts its timer if it is already queued. */
	public static void schedule(BlockPos pos)
	{
		for (Entry e : QUEUE)
		{
			if (e.pos.equals(pos))
			{
				// A repeat only resets the timer; the click count is kept.
				e.ticks = 0;
				return;
			}
		}

		if (QUEUE.size() >= QUEUE_LIMIT)
		{
			QUEUE.pollFirst();
		}

		QUEUE.addLast(new Entry(pos.immutable()));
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
		ClientLevel world = mc.level;

		if (player == null || world == null || !EasyPlaceModule.isActive())
		{
			QUEUE.clear();
			return;
		}

		for (Entry e : QUEUE)
		{
			++e.ticks;
		}

		// Ticks advance and old entries drop even while automation is off, so entries cannot
		// outlive MAX_TICKS.
		QUEUE.removeIf(e -> e.ticks > MAX_TICKS);

		// Only acts while placement is automated.
		if (!AutoPlaceState.isAutomated(FixConfigs.EP_AUTOMATION_WINDOW.getIntegerValue()))
		{
			return;
		}

		// Pacing is shared, so a click here also delays other clickers that use it.
		if (Pacing.tooSoon())
		{
			return;
		}

		WorldSchematic schematic = schematicWorld();

		if (schematic == null)
		{
			return;
		}

		// At most one click per tick: the first entry that clicks ends the pass.
		Entry handled = null;

		Iterator<Entry> it = QUEUE.iterator();

		while (it.hasNext())
		{
			Entry entry = it.next();

			// DONE and CLICKED both remove the entry; a clicked one is re-added at the back below.
			switch (run(mc, player, world, schematic, entry.pos))
			{
				case DONE    -> it.remove();
				case CLICKED -> { it.remove(); handled = entry; }
				case WAIT    -> {}
			}

			if (handled != null)
			{
				break;
			}
		}

		if (handled == null)
		{
			return;
		}

		Pacing.mark();

		// A clicked entry goes to the back of the queue until it reaches the click limit.
		handled.ticks = 0;

		// With a limit of 30, the 30th click removes the position for good.
		if (++handled.clicks < CLICK_LIMIT)
		{
			QUEUE.addLast(handled);
		}
	}

	/**
	 * Checks one position and sends a corrective click when one is needed.
	 */
	private static Step run(Minecraft mc, LocalPlayer player, ClientLevel world, WorldSchematic schematic, BlockPos pos)
	{
		BlockState wanted = schematic.getBlockState(pos);
		BlockState state = world.getBlockState(pos);

		// Positions the schematic leaves empty, or that placement refused, are finished.
		if (wanted.isAir() || AutoPlaceState.refused(pos))
		{
			return Step.DONE;
		}

		// Nothing has landed in the cell yet.
		if (state.canBeReplaced())
		{
			return Step.WAIT;
		}

		// A position that is now right is finished.
		if (StateFix.plan(world, schematic, pos, wanted, state) == null)
		{
			return Step.DONE;
		}

		// Wait while the block is out of reach or EasyPlace's own confirmation is pending.
		if (!visible(player, world, pos)
			|| AutoPlaceState.isConfirmationPending(pos, state, FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue()))
		{
			return Step.WAIT;
		}

		return StateFixer.run(mc, player, pos, wanted, state, Direction.UP)
			? Step.CLICKED
			: Step.WAIT;
	}

	/** What a tick did with a queued position. */
	private enum Step
	{
		/** Right, or nothing left to do — finished either way. */
		DONE,
		/** Kept in line for a later tick. */
		WAIT,
		/** A corrective click was sent. */
		CLICKED
	}

	/** Whether the block is within reach, in front of the player, and not blocked by another block. */
	private static boolean visible(LocalPlayer player, ClientLevel world, BlockPos pos)
	{
		Vec3 eye = player.getEyePosition(1f);
		Vec3 center = Vec3.atCenterOf(pos);

		double reach = player.blockInteractionRange();

		if (eye.distanceToSqr(center) > reach * reach)
		{
			return false;
		}

		// A negative dot product means the centre lies behind the view direction.
		if (player.getViewVector(1f).dot(center.subtract(eye).normalize()) < 0.0)
		{
			return false;
		}

		HitResult hit = world.clip(new ClipContext(
			eye, center,
			ClipContext.Block.COLLIDER,
			ClipContext.Fluid.NONE,
			player
		));

		// A miss counts as visible; a hit counts only when the first block struck is the target.
		return hit.getType() != HitResult.Type.BLOCK || ((BlockHitResult) hit).getBlockPos().equals(pos);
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
		final BlockPos pos;

		/** Ticks since queued or last clicked, against the drop threshold. */
		int ticks;

		/** Clicks performed, against the give-up bound. */
		int clicks;

		Entry(BlockPos pos)
		{
			this.pos = pos;
		}
	}
}

package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Two chest halves that must be brought together.
 *
 * <p>While the partner half is missing, the half is placed as a single chest; the
 * second half is then merged into it by a click on the partner's facing side.
 */
@Environment(EnvType.CLIENT)
public final class DoubleChest
{
	private DoubleChest()
	{
	}

	public static boolean is(BlockState state)
	{
		// Both properties are checked so getValue on TYPE and FACING cannot throw for an unusual
		// chest block.
		return state.getBlock() instanceof ChestBlock
			&& state.hasProperty(ChestBlock.TYPE)
			&& state.hasProperty(ChestBlock.FACING);
	}

	/** A half that the blueprint actually wants alongside its partner. */
	public static boolean wantsPair(BlockState state)
	{
		return is(state) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE;
	}

	/**
	 * Whether the partner position already holds a single chest of the same kind,
	 * facing the same way.
	 */
	public static boolean partnerReady(BlockGetter level, BlockPos pos, BlockState state)
	{
		if (!wantsPair(state))
		{
			return false;
		}

		// The partner position is computed from the schematic state's type and facing.
		BlockPos partnerPos = ChestBlock.getConnectedBlockPos(pos, state);
		BlockState partner = level.getBlockState(partnerPos);

		return is(partner)
			&& partner.is(state.getBlock())
			&& partner.getValue(ChestBlock.TYPE) == ChestType.SINGLE
			&& partner.getValue(ChestBlock.FACING).equals(state.getValue(ChestBlock.FACING));
	}

	/**
	 * The block to place while the partner is missing: the blueprint's chest, but as
	 * a SINGLE chest.
	 */
	public static BlockState placeInstead(BlockState wanted, BlockGetter level, BlockPos pos)
	{
		// A SINGLE target is returned unchanged; a half is placed as a pair only once its partner
		// is ready.
		return wantsPair(wanted) && !partnerReady(level, pos, wanted)
			? wanted.setValue(ChestBlock.TYPE, ChestType.SINGLE)
			: wanted;
	}

	/**
	 * The click that merges the chest into the pair: on the partner's face that points
	 * at the target, close to the face.
	 */
	public static BlockHitResult mergeClick(BlockPos target, BlockState state)
	{
		// Example: target at x=5 with partner to the east gives partner x=6, face WEST, point
		// x=6.0625, just inside the partner's west face.
		Direction toPartner = ChestBlock.getConnectedDirection(state);
		BlockPos partner = target.relative(toPartner);
		Direction face = toPartner.getOpposite();

		Vec3 point = new Vec3(
			partner.getX() + 0.5 + face.getStepX() * 0.4375,
			partner.getY() + 0.5,
			partner.getZ() + 0.5 + face.getStepZ() * 0.4375
		);

		return new BlockHitResult(point, face, partner, false);
	}

	/**
	 * Whether {@code world} is a single chest of the schematic's kind and facing,
	 * where the schematic wants one half of a pair.
	 */
	public static boolean awaitingPartner(BlockState schematic, BlockState world)
	{
		return wantsPair(schematic)
			&& is(world)
			&& world.is(schematic.getBlock())
			&& world.getValue(ChestBlock.TYPE) == ChestType.SINGLE
			&& world.getValue(ChestBlock.FACING).equals(schematic.getValue(ChestBlock.FACING));
	}
}

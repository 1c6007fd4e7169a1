package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks that are oriented by the face they are attached to (floor, wall or ceiling),
 * such as buttons and levers.
 */
@Environment(EnvType.CLIENT)
public final class FaceAttach
{
	private FaceAttach()
	{
	}

	public static boolean is(BlockState state)
	{
		return state.hasProperty(BlockStateProperties.ATTACH_FACE)
			&& state.hasProperty(BlockStateProperties.HORIZONTAL_FACING);
	}

	/** The direction of the supporting block — the side the block is attached to. */
	public static Direction support(BlockState state)
	{
		return switch (state.getValue(BlockStateProperties.ATTACH_FACE))
		{
			case FLOOR   -> Direction.DOWN;
			case CEILING -> Direction.UP;
			// A wall block faces away from its support, so the support lies opposite the facing.
			case WALL    -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
		};
	}

	/**
	 * The look that orients the block the way the blueprint wants it: level towards
	 * the support for wall blocks, otherwise the facing's yaw, looking straight down
	 * or up.
	 */
	@Nullable
	public static LookSpoof.Pose pose(BlockState state, boolean sneak)
	{
		Direction support = support(state);
		AttachFace attach = state.getValue(BlockStateProperties.ATTACH_FACE);

		if (attach == AttachFace.WALL)
		{
			return new LookSpoof.Pose(support.toYRot(), 0f, sneak);
		}

		float yaw = state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();

		// Pitch 90 looks straight down for a floor block, -90 straight up for a ceiling block.
		return new LookSpoof.Pose(yaw, support == Direction.DOWN ? 90f : -90f, sneak);
	}

	/**
	 * The point half a block from the target's centre, on the side opposite the
	 * support.
	 */
	public static Vec3 spot(BlockPos target, Direction support)
	{
		// Example: support DOWN at y=10 gives y=11.0, the top face of the target.
		Direction face = support.getOpposite();

		return new Vec3(
			target.getX() + 0.5 + face.getStepX() * 0.5,
			target.getY() + 0.5 + face.getStepY() * 0.5,
			target.getZ() + 0.5 + face.getStepZ() * 0.5
		);
	}
}

// Stand-in for the host (Minecraft): a ray and which shapes (and fluids) it stops at.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    /**
     * The entity is ignored here; Minecraft builds a collision context from it, so shapes that
     * depend on the entity come out alike.
     */
    public ClipContext(final Vec3 from, final Vec3 to, final Block block, final Fluid fluid, @Nullable final Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos);
    }

    /** A picked fluid is a box as high as its fill level. */
    public VoxelShape getFluidShape(final FluidState state) {
        // The box is always the fill level over nine; in Minecraft it becomes a full block when
        // the same fluid lies above.
        return fluid.canPick(state) ? Shapes.box(0, 0, 0, 1, state.getAmount() / 9.0, 1) : Shapes.empty();
    }

    public enum Block {
        COLLIDER, OUTLINE
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY;

        public boolean canPick(final FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
            };
        }
    }
}

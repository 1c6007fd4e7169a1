// Stand-in for the host (Minecraft): an entity hanging on the face of a block: the cell it is in
// and the direction it faces (away from the wall behind it).
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class HangingEntity extends Entity {
    private static final double DEPTH = 1.0 / 16.0;

    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;

    protected HangingEntity(final EntityType<? extends HangingEntity> type, final Level level, final BlockPos pos, final Direction direction) {
        super(type, level);
        this.pos = pos;
        this.direction = direction;
    }

    /** The cell the entity hangs in. */
    public BlockPos getPos() {
        return this.pos;
    }

    /** The centre of its box. */
    @Override
    public Vec3 position() {
        final AABB box = this.getBoundingBox();
        return new Vec3((box.minX + box.maxX) / 2.0, (box.minY + box.maxY) / 2.0, (box.minZ + box.maxZ) / 2.0);
    }

    /** Moves the entity so that the centre of its box lands on the point (the cell moves by whole blocks). */
    @Override
    public void setPos(final double x, final double y, final double z) {
        final Vec3 centre = this.position();
        this.pos = this.pos.offset((int) Math.round(x - centre.x), (int) Math.round(y - centre.y), (int) Math.round(z - centre.z));
    }

    @Override
    public Direction getDirection() {
        return this.direction;
    }

    /** Width and height in pixels (1/16 block) across the wall. */
    protected abstract int getWidth();

    protected abstract int getHeight();

    /**
     * A flat box against the wall; a width of an even number of blocks is shifted half a block to
     * the direction's counter-clockwise side, such a height half a block up.
     */
    @Override
    public AABB getBoundingBox() {
        final double w = this.getWidth() / 16.0;
        final double h = this.getHeight() / 16.0;
        double x = this.pos.getX() + 0.5 - this.direction.getStepX() * (0.5 - DEPTH / 2.0);
        double y = this.pos.getY() + 0.5 - this.direction.getStepY() * (0.5 - DEPTH / 2.0);
        double z = this.pos.getZ() + 0.5 - this.direction.getStepZ() * (0.5 - DEPTH / 2.0);
        final double sx;
        final double sy;
        final double sz;
        if (this.direction.getAxis() == Direction.Axis.Y) {
            sx = w;
            sy = DEPTH;
            sz = h;
        } else {
            final Direction side = this.direction.getCounterClockWise();
            if (this.getWidth() % 32 == 0) {
                x += side.getStepX() * 0.5;
                z += side.getStepZ() * 0.5;
            }
            if (this.getHeight() % 32 == 0) {
                y += 0.5;
            }
            sx = this.direction.getAxis() == Direction.Axis.X ? DEPTH : w;
            sy = h;
            sz = this.direction.getAxis() == Direction.Axis.Z ? DEPTH : w;
        }
        return new AABB(x - sx / 2.0, y - sy / 2.0, z - sz / 2.0, x + sx / 2.0, y + sy / 2.0, z + sz / 2.0);
    }

    /** Every cell it covers has a solid wall behind it, and no other hanging entity overlaps it. */
    public boolean survives() {
        final AABB box = this.getBoundingBox().inflate(-1.0E-3);
        final Direction back = this.direction.getOpposite();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    final BlockState wall = this.level().getBlockState(new BlockPos(x, y, z).relative(back));
                    if (wall.isAir() || wall.canBeReplaced()) {
                        return false;
                    }
                }
            }
        }
        // Unlike Minecraft, blocks inside the box itself are not checked; only the wall behind and
        // other hanging entities count.
        return this.level().getEntities(this, box, entity -> entity instanceof HangingEntity).isEmpty();
    }
}

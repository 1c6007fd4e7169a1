// Stand-in for the host (Minecraft): an entity: type, level, position, rotation and a few flags.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    /** The rotation of the previous tick (rendering interpolates from it). */
    public float yRotO;
    public float xRotO;
    private boolean onGround;
    public boolean horizontalCollision;
    private boolean shiftKeyDown;
    private boolean removed;
    /** Ticks lived. */
    public int tickCount;

    public Entity(final EntityType<?> type, final Level level) {
        this.type = type;
        this.level = level;
    }

    /** One game tick: the rotation becomes the previous one, the age grows. */
    public void tick() {
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
        this.tickCount++;
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public int getId() {
        return this.id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    /**
     * This only sets the flag; Minecraft's discard also takes the entity out of its level.
     */
    public void discard() {
        this.removed = true;
    }

    public Vec3 position() {
        return this.position;
    }

    public void setPos(final double x, final double y, final double z) {
        this.position = new Vec3(x, y, z);
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(final float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(final float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(this.yRot);
    }

    public boolean onGround() {
        return this.onGround;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(final boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public AABB getBoundingBox() {
        return this.type.getDimensions().makeBoundingBox(this.position);
    }

    public Vec3 getEyePosition() {
        return this.position.add(new Vec3(0.0, this.type.getDimensions().eyeHeight(), 0.0));
    }

    /** The eye position; the stand-in does not interpolate within a tick. */
    public Vec3 getEyePosition(final float partialTick) {
        return this.getEyePosition();
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(final float partialTick) {
        final double pitch = Math.toRadians(this.xRot);
        final double yaw = Math.toRadians(-this.yRot);
        final double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** The stack that creates this entity (the creative pick), or null for none. */
    @Nullable
    public ItemStack getPickResult() {
        return null;
    }
}

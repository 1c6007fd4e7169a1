// Stand-in for the host (Minecraft): the size of an entity kind.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight) {
    /** The box of this size standing at the point (x, z the centre, y the bottom). */
    public AABB makeBoundingBox(final double x, final double y, final double z) {
        final double half = this.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
    }

    public AABB makeBoundingBox(final Vec3 position) {
        return this.makeBoundingBox(position.x, position.y, position.z);
    }
}

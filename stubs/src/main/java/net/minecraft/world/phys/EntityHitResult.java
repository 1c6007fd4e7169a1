// Stand-in for the host (Minecraft): a ray hit on an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public EntityHitResult(final Entity entity, final Vec3 location) {
        // Drops the entity; Minecraft keeps it.
        super(location);
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}

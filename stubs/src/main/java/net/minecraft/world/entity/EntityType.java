// Stand-in for the host (Minecraft): an entity kind: its id and size.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityType<T extends Entity> {
    private final String id;
    private final EntityDimensions dimensions;

    EntityType(final String id, final EntityDimensions dimensions) {
        this.id = id;
        this.dimensions = dimensions;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    /** The box an entity of this type takes when spawned at the point. */
    public AABB getSpawnAABB(final Vec3 position) {
        return this.dimensions.makeBoundingBox(position);
    }

    public Component getDescription() {
        return Component.translatable("entity.minecraft." + this.id);
    }

    @Override
    public String toString() {
        return "minecraft:" + this.id;
    }
}

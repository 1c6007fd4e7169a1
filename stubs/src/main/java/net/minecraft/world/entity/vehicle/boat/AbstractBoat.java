// Stand-in for the host (Minecraft): a boat or raft.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractBoat extends Entity {
    protected AbstractBoat(final EntityType<? extends AbstractBoat> type, final Level level) {
        super(type, level);
    }
}

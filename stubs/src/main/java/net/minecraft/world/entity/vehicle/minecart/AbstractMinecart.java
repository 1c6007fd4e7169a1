// Stand-in for the host (Minecraft): a minecart of any kind.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(final EntityType<? extends AbstractMinecart> type, final Level level) {
        super(type, level);
    }
}

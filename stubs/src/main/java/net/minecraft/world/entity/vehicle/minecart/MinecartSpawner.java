// Stand-in for the host (Minecraft): a minecart carrying a mob spawner.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartSpawner extends AbstractMinecart {
    public MinecartSpawner(final EntityType<? extends MinecartSpawner> type, final Level level) {
        super(type, level);
    }
}

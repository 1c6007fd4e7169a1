// Stand-in for the host (Minecraft): a minecart carrying a command block.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartCommandBlock extends AbstractMinecart {
    public MinecartCommandBlock(final EntityType<? extends MinecartCommandBlock> type, final Level level) {
        super(type, level);
    }
}

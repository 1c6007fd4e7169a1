// Stand-in for the host (Minecraft): a plain minecart.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's, this minecart never moves along rails.
 */
public class Minecart extends AbstractMinecart {
    public Minecart(final EntityType<? extends Minecart> type, final Level level) {
        super(type, level);
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(Items.MINECART);
    }
}

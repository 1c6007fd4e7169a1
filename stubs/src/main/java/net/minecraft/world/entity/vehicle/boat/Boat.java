// Stand-in for the host (Minecraft): a wooden boat.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Oak boat for any type, unlike Minecraft's per-wood item.
 */
public class Boat extends AbstractBoat {
    public Boat(final EntityType<? extends Boat> type, final Level level) {
        super(type, level);
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(Items.OAK_BOAT);
    }
}

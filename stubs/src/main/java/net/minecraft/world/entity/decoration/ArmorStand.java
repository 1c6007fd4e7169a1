// Stand-in for the host (Minecraft): an armor stand.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's, this stand holds no equipment or pose.
 */
public class ArmorStand extends Entity {
    public ArmorStand(final EntityType<? extends ArmorStand> type, final Level level) {
        super(type, level);
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(Items.ARMOR_STAND);
    }
}

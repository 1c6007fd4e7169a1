// Stand-in for the host (Minecraft): a cushion of one dye colour, placed on a block.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Cushion extends Entity {
    private DyeColor color = DyeColor.WHITE;

    public Cushion(final EntityType<? extends Cushion> type, final Level level) {
        super(type, level);
    }

    /** Whether a cushion fits into the box: no block collides with it. */
    public static boolean canBePlacedAt(final Level level, final AABB box) {
        return level.noCollision(null, box);
    }

    public DyeColor getColor() {
        return this.color;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(Items.CUSHION.pick(this.color));
    }
}

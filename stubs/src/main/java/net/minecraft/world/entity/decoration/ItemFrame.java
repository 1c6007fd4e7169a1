// Stand-in for the host (Minecraft): an item frame: the framed item and its rotation (0-7).
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * No pick result here (null), unlike Minecraft, which picks the framed item or the frame.
 */
public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.EMPTY;
    private int rotation;

    public ItemFrame(final Level level, final BlockPos pos, final Direction direction) {
        this(EntityTypes.ITEM_FRAME, level, pos, direction);
    }

    protected ItemFrame(final EntityType<? extends ItemFrame> type, final Level level, final BlockPos pos, final Direction direction) {
        super(type, level, pos, direction);
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(final ItemStack item) {
        this.item = item.copyWithCount(1);
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(final int rotation) {
        this.rotation = Math.floorMod(rotation, 8);
    }

    @Override
    protected int getWidth() {
        return 12;
    }

    @Override
    protected int getHeight() {
        return 12;
    }
}

// Stand-in for the host (Minecraft): an item kind, registered under its id when created.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    private final Identifier id;
    /** Blocks this item digs fast and harvests (a tool), or null. */
    @Nullable
    private final TagKey<Block> mineable;
    private final float speed;
    private final int maxDamage;

    public Item(final String id) {
        this(id, null, 1.0F, 0);
    }

    public Item(final String id, @Nullable final TagKey<Block> mineable, final float speed, final int maxDamage) {
        this.id = Identifier.withDefaultNamespace(id);
        this.mineable = mineable;
        this.speed = speed;
        this.maxDamage = maxDamage;
        BuiltInRegistries.ITEM.register(this.id, this);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Component getName() {
        return Component.translatable("item." + this.id.getNamespace() + "." + this.id.getPath());
    }

    public float getDestroySpeed(final BlockState state) {
        return this.isCorrectToolForDrops(state) ? this.speed : 1.0F;
    }

    /**
     * Any block in the mineable tag counts here; Minecraft's tools also deny blocks above their
     * tier, so an iron pickaxe cannot harvest obsidian.
     */
    public boolean isCorrectToolForDrops(final BlockState state) {
        return this.mineable != null && state.is(this.mineable);
    }

    public int getMaxDamage() {
        return this.maxDamage;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}

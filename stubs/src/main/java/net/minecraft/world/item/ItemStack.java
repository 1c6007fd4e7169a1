// Stand-in for the host (Minecraft): a stack of one item with a count and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    /** The components set on this stack (items carry no default ones here). */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(final ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable final ItemLike item, final int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static boolean isSameItemSameComponents(final ItemStack a, final ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public boolean isEmpty() {
        return this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void shrink(final int amount) {
        this.count -= amount;
    }

    public boolean is(final Item item) {
        return this.getItem() == item;
    }

    public boolean is(final TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(this.getItem()).is(tag);
    }

    public ItemStack copy() {
        return this.copyWithCount(this.count);
    }

    public ItemStack copyWithCount(final int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        final ItemStack copy = new ItemStack(this.item, count);
        copy.components.putAll(this.components);
        return copy;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(final DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    public <T> T getOrDefault(final DataComponentType<? extends T> type, final T fallback) {
        final T value = this.get(type);
        return value != null ? value : fallback;
    }

    /** Sets (null: removes) a component; returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(final DataComponentType<T> type, @Nullable final T value) {
        return (T) (value == null ? this.components.remove(type) : this.components.put(type, value));
    }

    /**
     * Only the item's own name is used here; Minecraft shows a custom name component first when
     * the stack has one.
     */
    public Component getHoverName() {
        return this.getItem().getName();
    }

    public float getDestroySpeed(final BlockState state) {
        return this.getItem().getDestroySpeed(state);
    }

    public boolean isCorrectToolForDrops(final BlockState state) {
        return this.getItem().isCorrectToolForDrops(state);
    }

    /**
     * Only the item's max damage is checked here; in Minecraft, an unbreakable component also
     * makes the stack not damageable.
     */
    public boolean isDamageableItem() {
        return this.getItem().getMaxDamage() > 0;
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}

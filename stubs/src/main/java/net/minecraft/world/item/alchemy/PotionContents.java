// Stand-in for the host (Minecraft): the potion data component of a potion item.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.core.Holder;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only the potion here; in Minecraft the record also carries a custom colour, custom effects
 * and a custom name.
 */
public record PotionContents(Optional<Holder<Potion>> potion) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public static ItemStack createItemStack(final Item item, final Holder<Potion> potion) {
        final ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(potion)));
        return stack;
    }

    public boolean is(final Holder<Potion> potion) {
        return this.potion.isPresent() && this.potion.get().equals(potion);
    }
}

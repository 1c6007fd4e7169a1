// Stand-in for the host (Minecraft): a player: inventory, hands, game mode and reach.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends Entity {
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    private final Inventory inventory = new Inventory();
    /** The hand of the running arm swing, and the ticks it lasts; null when none runs. */
    @Nullable
    public InteractionHand swingingArm;
    public int swingDuration;

    protected Player(final Level level) {
        super(EntityTypes.PLAYER, level);
    }

    public abstract boolean isCreative();

    /** Whether items are not used up (creative). */
    public boolean hasInfiniteMaterials() {
        return this.isCreative();
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public ItemStack getItemInHand(final InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.getMainHandItem() : this.getOffhandItem();
    }

    public void setItemInHand(final InteractionHand hand, final ItemStack stack) {
        this.inventory.setItem(hand == InteractionHand.MAIN_HAND ? this.inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return this.inventory.getSelectedItem();
    }

    public ItemStack getOffhandItem() {
        return this.inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    /**
     * Fixed here; Minecraft reads the block interaction range attribute, which defaults to 4.5.
     */
    public double blockInteractionRange() {
        return 4.5;
    }

    /** Sneaking turns a use on a block into the item's own use. */
    public boolean isSecondaryUseActive() {
        return this.isShiftKeyDown();
    }

    /** Starts an arm swing of the hand. */
    public void swing(final InteractionHand hand, final SwingAnimation animation, final boolean updateSelf) {
        this.swingingArm = hand;
        this.swingDuration = animation.duration();
    }
}

// Stand-in for the host (Minecraft): the player's own inventory menu (container id 0).
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(0);
    }
}

// Stand-in for the host (Minecraft): a menu of container slots, known to the server by its id.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(final int containerId) {
        this.containerId = containerId;
    }
}

// Stand-in for the host (Minecraft): a flower pot, empty or holding a plant.
package net.minecraft.world.level.block;

public class FlowerPotBlock extends Block {
    private final Block potted;

    /** A pot holding the plant; the empty pot holds air. */
    public FlowerPotBlock(final Block potted) {
        super();
        this.potted = potted;
        shape(box(5, 0, 5, 11, 6, 11));
    }

    /** The plant in the pot (air for the empty pot). */
    public Block getPotted() {
        return potted;
    }
}

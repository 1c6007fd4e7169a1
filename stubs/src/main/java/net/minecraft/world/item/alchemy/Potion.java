// Stand-in for the host (Minecraft): a potion kind.
package net.minecraft.world.item.alchemy;

public class Potion {
    private final String name;

    public Potion(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + this.name;
    }
}

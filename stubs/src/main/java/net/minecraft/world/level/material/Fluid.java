// Stand-in for the host (Minecraft): a kind of fluid.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    Fluid(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

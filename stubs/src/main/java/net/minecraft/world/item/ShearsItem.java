// Stand-in for the host (Minecraft): shears.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(final String id) {
        // No faster digging here, unlike Minecraft shears on leaves and wool.
        super(id, null, 1.0F, 238);
    }
}

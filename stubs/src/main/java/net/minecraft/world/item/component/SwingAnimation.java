// Stand-in for the host (Minecraft): how an arm swing is animated (its length in ticks).
package net.minecraft.world.item.component;

public record SwingAnimation(int duration) {
    public static final SwingAnimation DEFAULT = new SwingAnimation(6);
}

// Stand-in for the host (Minecraft): something that opens a menu screen when used (a container block
// entity).
package net.minecraft.world;

public interface MenuProvider {
}

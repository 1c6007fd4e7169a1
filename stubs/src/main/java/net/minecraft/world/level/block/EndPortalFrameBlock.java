// Stand-in for the host (Minecraft): an end portal frame, with or without an eye.
package net.minecraft.world.level.block;

/**
 * Declares no state properties, unlike Minecraft, which gives it facing and an eye flag.
 */
public class EndPortalFrameBlock extends Block {
}

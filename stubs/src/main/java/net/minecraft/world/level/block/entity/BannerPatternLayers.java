// Stand-in for the host (Minecraft): the pattern layers on a banner, bottom first.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    public BannerPatternLayers {
        layers = List.copyOf(layers);
    }

    /** One pattern in one colour. */
    public record Layer(Identifier pattern, DyeColor color) {
    }
}

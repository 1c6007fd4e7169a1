// Stand-in for the host (Minecraft): painting variant tags (content bound with the variants).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;

public class PaintingVariantTags {
    public static final TagKey<PaintingVariant> PLACEABLE =
            TagKey.create(Registries.PAINTING_VARIANT, Identifier.withDefaultNamespace("placeable"));

    private PaintingVariantTags() {
    }
}

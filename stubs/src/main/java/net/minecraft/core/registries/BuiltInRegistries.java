// Stand-in for the host (Minecraft): the registries, plain maps filled by Blocks, Items and here.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** The data-driven registries (painting variants, block transformers) live here too. */
public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    public static final Registry<PaintingVariant> PAINTING_VARIANT = new Registry<>(Registries.PAINTING_VARIANT);
    public static final Registry<BlockTransformer> BLOCK_TRANSFORMER = new Registry<>(Registries.BLOCK_TRANSFORMER);

    /** Every registry, as a level sees them. */
    public static final RegistryAccess ACCESS = new RegistryAccess(List.of(BLOCK, ITEM, FLUID, PAINTING_VARIANT, BLOCK_TRANSFORMER));

    static {
        // Only three fluids are registered here, while Minecraft also registers flowing water and
        // flowing lava.
        FLUID.register(Identifier.withDefaultNamespace("empty"), Fluids.EMPTY);
        FLUID.register(Identifier.withDefaultNamespace("water"), Fluids.WATER);
        FLUID.register(Identifier.withDefaultNamespace("lava"), Fluids.LAVA);
        FLUID.bindTag(FluidTags.WATER, List.of(Fluids.WATER));
        FLUID.bindTag(FluidTags.LAVA, List.of(Fluids.LAVA));
        // The placeable tag holds only seven variants here, while Minecraft's tag lists many more
        // paintings.
        PAINTING_VARIANT.bindTag(PaintingVariantTags.PLACEABLE, List.of(painting("kebab", 1, 1), painting("aztec", 1, 1),
                painting("pool", 2, 1), painting("wanderer", 1, 2), painting("bust", 2, 2), painting("skeleton", 4, 3),
                painting("pointer", 4, 4)));
        // Fills the block and item registries on first use of any registry.
        Blocks.bootstrap();
    }

    private static PaintingVariant painting(final String name, final int width, final int height) {
        final PaintingVariant variant = new PaintingVariant(width, height);
        PAINTING_VARIANT.register(Identifier.withDefaultNamespace(name), variant);
        return variant;
    }

    private BuiltInRegistries() {
    }
}

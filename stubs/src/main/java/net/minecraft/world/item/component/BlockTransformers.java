// Stand-in for the host (Minecraft): the keys of the tools' entries in the block_transformer registry.
package net.minecraft.world.item.component;

import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BlockTransformers {
    public static final ResourceKey<BlockTransformer> AXE = key("axe");
    public static final ResourceKey<BlockTransformer> HOE = key("hoe");
    public static final ResourceKey<BlockTransformer> SHOVEL = key("shovel");

    private BlockTransformers() {
    }

    private static ResourceKey<BlockTransformer> key(final String name) {
        return ResourceKey.create(Registries.BLOCK_TRANSFORMER, Identifier.withDefaultNamespace(name));
    }
}

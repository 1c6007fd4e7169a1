// Stand-in for the host (Minecraft): a block with candle flames that can be lit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class AbstractCandleBlock extends Block {
    protected AbstractCandleBlock(final Property<?>... properties) {
        super(properties);
    }
}

// Stand-in for the host (Minecraft): a cauldron, empty or holding water, lava or powder snow.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Not abstract here, unlike Minecraft's class.
 */
public class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock(final Property<?>... properties) {
        super(properties);
        requiresTool();
    }
}

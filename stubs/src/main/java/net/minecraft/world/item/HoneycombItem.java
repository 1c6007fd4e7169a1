// Stand-in for the host (Minecraft): honeycomb, which waxes copper blocks.
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only four pairs here; Minecraft's map covers every waxed copper block.
 */
public class HoneycombItem extends Item {
    /** Waxed block -> its unwaxed block. */
    public static final Supplier<Map<Block, Block>> WAX_OFF_BY_BLOCK = () -> Map.of(
            Blocks.WAXED_COPPER_BLOCK, Blocks.COPPER_BLOCK, Blocks.WAXED_EXPOSED_COPPER, Blocks.EXPOSED_COPPER,
            Blocks.WAXED_WEATHERED_COPPER, Blocks.WEATHERED_COPPER, Blocks.WAXED_OXIDIZED_COPPER, Blocks.OXIDIZED_COPPER);

    public HoneycombItem(final String id) {
        super(id);
    }
}

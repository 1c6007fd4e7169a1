// Stand-in for the host (Minecraft): honeycomb, which waxes copper blocks.
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public class HoneycombItem extends Item {
    /** Waxed block -> its unwaxed block; the stand-in's blocks have no waxed kinds. */
    public static final Supplier<Map<Block, Block>> WAX_OFF_BY_BLOCK = Map::of;

    public HoneycombItem(final String id) {
        super(id);
    }
}

// Stand-in for the host (Minecraft): the copper ageing chain (copper, exposed, weathered, oxidized).
package net.minecraft.world.level.block;

import java.util.Optional;
import java.util.function.Supplier;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableBiMap;

public interface WeatheringCopper {
    /**
     * Full blocks only; Minecraft also chains slabs, stairs and doors.
     */
    Supplier<ImmutableBiMap<Block, Block>> NEXT_BY_BLOCK = Suppliers.memoize(() -> ImmutableBiMap.of(
            Blocks.COPPER_BLOCK, Blocks.EXPOSED_COPPER,
            Blocks.EXPOSED_COPPER, Blocks.WEATHERED_COPPER,
            Blocks.WEATHERED_COPPER, Blocks.OXIDIZED_COPPER));

    static Optional<Block> getPrevious(final Block block) {
        return Optional.ofNullable(NEXT_BY_BLOCK.get().inverse().get(block));
    }

    /** The unaged block of the chain the block belongs to (the block itself when it is in none). */
    static Block getFirst(final Block block) {
        Block first = block;
        for (Optional<Block> previous = getPrevious(first); previous.isPresent(); previous = getPrevious(first)) {
            first = previous.get();
        }
        return first;
    }
}

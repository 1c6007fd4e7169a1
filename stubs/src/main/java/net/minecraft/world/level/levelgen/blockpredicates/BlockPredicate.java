// Stand-in for the host (Minecraft): a test on the block at (an offset from) a position, serializable.
package net.minecraft.world.level.levelgen.blockpredicates;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public interface BlockPredicate {
    /** Writes a predicate as {"type": ..., ...} the way the game's data files hold it. */
    Codec<BlockPredicate> CODEC = new Codec<>() {
        // Only encoding is written out here. The game's codec dispatches on the registered
        // predicate type, so it decodes as well as encodes.
        @Override
        public <T> DataResult<T> encodeStart(final DynamicOps<T> ops, final BlockPredicate input) {
            return DataResult.success(input.encode(ops));
        }
    };

    boolean test(BlockGetter level, BlockPos pos);

    <T> T encode(DynamicOps<T> ops);

    static BlockPredicate matchesBlocks(final Vec3i offset, final List<Block> blocks) {
        return new MatchingBlocks(offset, List.copyOf(blocks));
    }

    static BlockPredicate matchesBlocks(final List<Block> blocks) {
        return matchesBlocks(new Vec3i(0, 0, 0), blocks);
    }

    static BlockPredicate allOf(final BlockPredicate... predicates) {
        return new AllOf(List.of(predicates));
    }

    /** The block at pos plus offset is one of the blocks. */
    record MatchingBlocks(Vec3i offset, List<Block> blocks) implements BlockPredicate {
        @Override
        public boolean test(final BlockGetter level, final BlockPos pos) {
            return blocks.contains(level.getBlockState(pos.offset(offset.getX(), offset.getY(), offset.getZ())).getBlock());
        }

        @Override
        public <T> T encode(final DynamicOps<T> ops) {
            final Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("type"), ops.createString("minecraft:matching_blocks"));
            if (offset.getX() != 0 || offset.getY() != 0 || offset.getZ() != 0) {
                map.put(ops.createString("offset"), ops.createList(
                        java.util.stream.Stream.of(ops.createInt(offset.getX()), ops.createInt(offset.getY()), ops.createInt(offset.getZ()))));
            }
            final List<T> ids = blocks.stream().map(block -> ops.createString(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)))).toList();
            map.put(ops.createString("blocks"), ids.size() == 1 ? ids.get(0) : ops.createList(ids.stream()));
            return ops.createMap(map);
        }
    }

    /** Every one of the predicates holds. */
    record AllOf(List<BlockPredicate> predicates) implements BlockPredicate {
        @Override
        public boolean test(final BlockGetter level, final BlockPos pos) {
            return predicates.stream().allMatch(predicate -> predicate.test(level, pos));
        }

        @Override
        public <T> T encode(final DynamicOps<T> ops) {
            final Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("type"), ops.createString("minecraft:all_of"));
            map.put(ops.createString("predicates"), ops.createList(predicates.stream().map(predicate -> predicate.encode(ops))));
            return ops.createMap(map);
        }
    }
}

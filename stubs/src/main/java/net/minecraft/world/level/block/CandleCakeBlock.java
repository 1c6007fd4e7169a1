// Stand-in for the host (Minecraft): a cake with one candle on top.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CandleCakeBlock extends AbstractCandleBlock {
    private static final Map<CandleBlock, CandleCakeBlock> BY_CANDLE = new HashMap<>();

    public CandleCakeBlock(final CandleBlock candle) {
        super(BlockStateProperties.LIT);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LIT, false));
        shape(box(1, 0, 1, 15, 8, 15));
        BY_CANDLE.put(candle, this);
    }

    /** The candle cake made by putting this candle on a cake. */
    public static BlockState byCandle(final CandleBlock candle) {
        return BY_CANDLE.get(candle).defaultBlockState();
    }

    public static boolean canLight(final BlockState state) {
        return state.getBlock() instanceof CandleCakeBlock && !state.getValue(BlockStateProperties.LIT);
    }
}

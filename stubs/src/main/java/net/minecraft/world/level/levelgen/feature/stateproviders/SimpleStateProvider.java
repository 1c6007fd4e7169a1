// Stand-in for the host (Minecraft): always the same state.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleStateProvider extends BlockStateProvider {
    private final BlockState state;

    public SimpleStateProvider(final BlockState state) {
        this.state = state;
    }

    public BlockState state() {
        return state;
    }

    @Override
    public BlockState getState(final BlockGetter level, final BlockPos pos) {
        return state;
    }
}

// Stand-in for the host (Minecraft): the source's block with the properties of the block already there.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CopyPropertiesProvider extends BlockStateProvider {
    private final Holder<BlockStateProvider> source;

    public CopyPropertiesProvider(final Holder<BlockStateProvider> source) {
        this.source = source;
    }

    public Holder<BlockStateProvider> source() {
        return source;
    }

    @Override
    @Nullable
    public BlockState getState(final BlockGetter level, final BlockPos pos) {
        final BlockState made = source.value().getState(level, pos);
        return made == null ? null : made.getBlock().withPropertiesOf(level.getBlockState(pos));
    }
}

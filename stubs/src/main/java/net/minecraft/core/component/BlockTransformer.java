// Stand-in for the host (Minecraft): what a tool turns blocks into (an entry of the block_transformer registry).
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

import org.jetbrains.annotations.Nullable;

public record BlockTransformer(List<BlockTransformData> transforms) {
    public BlockTransformer {
        transforms = List.copyOf(transforms);
    }

    /** The state the tool makes of the block at pos, or null when it does nothing there. */
    @Nullable
    public BlockState apply(final BlockGetter level, final BlockPos pos) {
        for (final BlockTransformData data : transforms) {
            final BlockState made = data.blockStateProvider().value().getState(level, pos);
            if (made != null) {
                return made;
            }
        }
        return null;
    }

    /** One transform: the provider of the new state (null where it does not apply). */
    public record BlockTransformData(Holder<BlockStateProvider> blockStateProvider) {
    }
}

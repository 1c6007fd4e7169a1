// Stand-in for the host (Minecraft): the state of the first rule whose test holds.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;

import org.jetbrains.annotations.Nullable;

public class RuleBasedStateProvider extends BlockStateProvider {
    private final List<Rule> rules;

    public RuleBasedStateProvider(final List<Rule> rules) {
        this.rules = List.copyOf(rules);
    }

    public List<Rule> rules() {
        return rules;
    }

    @Override
    @Nullable
    public BlockState getState(final BlockGetter level, final BlockPos pos) {
        for (final Rule rule : rules) {
            if (rule.ifTrue().test(level, pos)) {
                return rule.then().value().getState(level, pos);
            }
        }
        return null;
    }

    public record Rule(BlockPredicate ifTrue, Holder<BlockStateProvider> then) {
    }
}

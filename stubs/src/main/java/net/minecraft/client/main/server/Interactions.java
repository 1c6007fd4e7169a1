// Stand-in for the host (Minecraft): the server's answers to the block and tool uses the state repairs rely on.
package net.minecraft.client.main.server;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

final class Interactions {
    private Interactions() {
    }

    static void register(final StandInServer server) {
        // A hand opens or closes a wooden door (both halves), trapdoor or fence gate.
        server.blockUses.add((s, player, hand, hit, stack) -> {
            final Level level = s.level();
            final BlockState state = hit == null ? null : level.getBlockState(hit.getBlockPos());
            if (state == null || !(state.getBlock() instanceof DoorBlock door && door.type().canOpenByHand()
                    || state.getBlock() instanceof TrapDoorBlock && !state.is(Blocks.IRON_TRAPDOOR)
                    || state.getBlock() instanceof FenceGateBlock)) {
                return InteractionResult.PASS;
            }
            final BlockState opened = state.cycle(BlockStateProperties.OPEN);
            level.setBlock(hit.getBlockPos(), opened, 3);
            if (state.getBlock() instanceof DoorBlock) {
                final BlockPos other = opened.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                        ? hit.getBlockPos().above() : hit.getBlockPos().below();
                if (level.getBlockState(other).is(state.getBlock())) {
                    level.setBlock(other, level.getBlockState(other).setValue(BlockStateProperties.OPEN, opened.getValue(BlockStateProperties.OPEN)), 3);
                }
            }
            return InteractionResult.SUCCESS;
        });
        // A plant used on an empty flower pot goes into it.
        server.blockUses.add((s, player, hand, hit, stack) -> {
            if (hit == null || !s.level().getBlockState(hit.getBlockPos()).is(Blocks.FLOWER_POT) || stack.isEmpty()) {
                return InteractionResult.PASS;
            }
            for (final Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof FlowerPotBlock pot && pot.getPotted() != Blocks.AIR && pot.getPotted().asItem() == stack.getItem()) {
                    s.level().setBlock(hit.getBlockPos(), pot.defaultBlockState(), 3);
                    if (!player.hasInfiniteMaterials()) {
                        stack.shrink(1);
                    }
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.PASS;
        });
        // Flint and steel lights a candle.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            if (hit == null || !stack.is(Items.FLINT_AND_STEEL) || !CandleBlock.canLight(s.level().getBlockState(hit.getBlockPos()))) {
                return InteractionResult.PASS;
            }
            s.level().setBlock(hit.getBlockPos(), s.level().getBlockState(hit.getBlockPos()).setValue(BlockStateProperties.LIT, true), 3);
            return InteractionResult.SUCCESS;
        });
        // An axe strips what the axe's entry of the block transformer registry turns the block into.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            if (hit == null || !stack.is(ItemTags.AXES)) {
                return InteractionResult.PASS;
            }
            final BlockState made = BuiltInRegistries.BLOCK_TRANSFORMER.getValue(BlockTransformers.AXE.location())
                    .apply(s.level(), hit.getBlockPos());
            if (made == null) {
                return InteractionResult.PASS;
            }
            s.level().setBlock(hit.getBlockPos(), made, 3);
            return InteractionResult.SUCCESS;
        });
        // Shears cut the head of a growing plant: it grows no more.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = hit == null ? null : s.level().getBlockState(hit.getBlockPos());
            if (state == null || !(stack.getItem() instanceof ShearsItem) || !(state.getBlock() instanceof GrowingPlantHeadBlock head)
                    || head.isMaxAge(state)) {
                return InteractionResult.PASS;
            }
            s.level().setBlock(hit.getBlockPos(), state.setValue(GrowingPlantHeadBlock.AGE, GrowingPlantHeadBlock.AGE.getMax()), 3);
            return InteractionResult.SUCCESS;
        });
    }
}

// Stand-in for the host (Minecraft): the server's answers to the block and tool uses the state repairs rely on.
package net.minecraft.client.main.server;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.ShelfMushroomBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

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
        // Flint and steel or a fire charge lights a candle, candle cake or campfire.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            if (state == null || !stack.is(Items.FLINT_AND_STEEL) && !stack.is(Items.FIRE_CHARGE)
                    || !CandleBlock.canLight(state) && !CandleCakeBlock.canLight(state) && !CampfireBlock.canLight(state)) {
                return InteractionResult.PASS;
            }
            // Lighting here leaves the item as it was, unlike Minecraft, where flint and steel
            // loses durability and a fire charge is used up for a player without infinite
            // materials.
            s.level().setBlock(hit.getBlockPos(), state.setValue(BlockStateProperties.LIT, true), 3);
            return InteractionResult.SUCCESS;
        });
        // An axe, hoe or shovel makes what its tool's entry of the block transformer registry turns the block
        // into (strip, till, flatten); where the axe's entry has nothing, it scrapes off wax, else copper's age.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final ResourceKey<BlockTransformer> tool = stack.is(ItemTags.AXES) ? BlockTransformers.AXE
                    : stack.is(ItemTags.HOES) ? BlockTransformers.HOE : stack.is(ItemTags.SHOVELS) ? BlockTransformers.SHOVEL : null;
            if (hit == null || tool == null) {
                return InteractionResult.PASS;
            }
            BlockState made = BuiltInRegistries.BLOCK_TRANSFORMER.getValue(tool.location()).apply(s.level(), hit.getBlockPos());
            if (made == null && tool == BlockTransformers.AXE) {
                final Block unwaxed = HoneycombItem.WAX_OFF_BY_BLOCK.get().get(at(s, hit).getBlock());
                made = unwaxed != null ? unwaxed.defaultBlockState()
                        : WeatheringCopper.getPrevious(at(s, hit).getBlock()).map(Block::defaultBlockState).orElse(null);
            }
            if (made == null) {
                return InteractionResult.PASS;
            }
            // The tool takes no damage here, unlike Minecraft, where stripping, tilling,
            // flattening and scraping each cost the axe, hoe or shovel durability.
            s.level().setBlock(hit.getBlockPos(), made, 3);
            return InteractionResult.SUCCESS;
        });
        // Honeycomb waxes copper.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            if (state == null || !stack.is(Items.HONEYCOMB)) {
                return InteractionResult.PASS;
            }
            for (final Map.Entry<Block, Block> wax : HoneycombItem.WAX_OFF_BY_BLOCK.get().entrySet()) {
                if (state.is(wax.getValue())) {
                    used(player, stack);
                    return set(s, hit, wax.getKey().defaultBlockState());
                }
            }
            return InteractionResult.PASS;
        });
        // Shears cut the head of a growing plant: it grows no more.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = hit == null ? null : s.level().getBlockState(hit.getBlockPos());
            if (state == null || !(stack.getItem() instanceof ShearsItem) || !(state.getBlock() instanceof GrowingPlantHeadBlock head)
                    || head.isMaxAge(state)) {
                return InteractionResult.PASS;
            }
            // The shears take no damage here, unlike Minecraft, where cutting a plant head costs
            // them durability.
            s.level().setBlock(hit.getBlockPos(), state.setValue(GrowingPlantHeadBlock.AGE, GrowingPlantHeadBlock.AGE.getMax()), 3);
            return InteractionResult.SUCCESS;
        });
        // A hand flips a lever.
        server.blockUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            return state == null || !(state.getBlock() instanceof LeverBlock) ? InteractionResult.PASS
                    : set(s, hit, state.cycle(BlockStateProperties.POWERED));
        });
        // An empty main hand snuffs a lit candle or candle cake: a block's use without an item runs for the main hand only.
        server.blockUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            return state == null || !(state.getBlock() instanceof AbstractCandleBlock) || hand != InteractionHand.MAIN_HAND || !stack.isEmpty()
                    || !state.getValue(BlockStateProperties.LIT) ? InteractionResult.PASS
                    : set(s, hit, state.setValue(BlockStateProperties.LIT, false));
        });
        // A hand picks the glow berries off cave vines.
        server.blockUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            // Only the block state changes here, unlike Minecraft, where picking the berries also
            // drops glow berries.
            return state == null || !(state.getBlock() instanceof CaveVines) || !state.getValue(CaveVines.BERRIES)
                    ? InteractionResult.PASS : set(s, hit, state.setValue(CaveVines.BERRIES, false));
        });
        // A candle goes onto an uneaten cake.
        server.blockUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            if (state == null || !state.is(Blocks.CAKE) || state.getValue(BlockStateProperties.BITES) != 0
                    || !(stack.getItem() instanceof BlockItem item && item.getBlock() instanceof CandleBlock candle)) {
                return InteractionResult.PASS;
            }
            used(player, stack);
            return set(s, hit, CandleCakeBlock.byCandle(candle));
        });
        // A shovel puts out a lit campfire.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            // Putting out the campfire costs the shovel no durability here, unlike Minecraft,
            // where the shovel is damaged.
            return state == null || !stack.is(ItemTags.SHOVELS) || !(state.getBlock() instanceof CampfireBlock)
                    || !state.getValue(BlockStateProperties.LIT) ? InteractionResult.PASS
                    : set(s, hit, state.setValue(BlockStateProperties.LIT, false));
        });
        // Shears carve a pumpkin on the clicked side.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            // A click on the top or bottom face passes here, unlike Minecraft, which carves those
            // faces toward the player; this stub also drops no pumpkin seeds and does not damage
            // the shears.
            return state == null || !(stack.getItem() instanceof ShearsItem) || !state.is(Blocks.PUMPKIN)
                    || !hit.getDirection().getAxis().isHorizontal() ? InteractionResult.PASS
                    : set(s, hit, Blocks.CARVED_PUMPKIN.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, hit.getDirection()));
        });
        // Bone meal grows glow berries on cave vines, or a shelf mushroom one age.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            final BlockState grown = state == null || !stack.is(Items.BONE_MEAL) ? null
                    : state.getBlock() instanceof CaveVines && !state.getValue(CaveVines.BERRIES) ? state.setValue(CaveVines.BERRIES, true)
                    : state.getBlock() instanceof ShelfMushroomBlock && state.getValue(ShelfMushroomBlock.AGE) < 3
                            ? state.setValue(ShelfMushroomBlock.AGE, state.getValue(ShelfMushroomBlock.AGE) + 1) : null;
            if (grown == null) {
                return InteractionResult.PASS;
            }
            used(player, stack);
            return set(s, hit, grown);
        });
        // Glowstone charges a respawn anchor one step; an ender eye goes into an empty end portal frame.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            final BlockState filled = state == null ? null
                    : stack.is(Items.GLOWSTONE) && state.getBlock() instanceof RespawnAnchorBlock
                            && state.getValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES) < 4
                            ? state.cycle(BlockStateProperties.RESPAWN_ANCHOR_CHARGES)
                    : stack.is(Items.ENDER_EYE) && state.getBlock() instanceof EndPortalFrameBlock
                            && !state.getValue(BlockStateProperties.EYE) ? state.setValue(BlockStateProperties.EYE, true) : null;
            if (filled == null) {
                return InteractionResult.PASS;
            }
            used(player, stack);
            return set(s, hit, filled);
        });
        // A water bottle raises an empty or water cauldron one level; a water bucket fills it, and a lava or
        // powder snow bucket fills an empty one.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            final BlockState state = at(s, hit);
            final int level = state == null ? -1 : state.is(Blocks.CAULDRON) ? 0
                    : state.is(Blocks.WATER_CAULDRON) ? state.getValue(BlockStateProperties.LEVEL_CAULDRON) : -1;
            // The held bottle or bucket stays as it was here, unlike Minecraft, which hands back a
            // glass bottle or an empty bucket.
            final BlockState filled = level < 0 || level == 3 ? null
                    : stack.is(Items.POTION) && stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER)
                            ? Blocks.WATER_CAULDRON.defaultBlockState().setValue(BlockStateProperties.LEVEL_CAULDRON, level + 1)
                    : stack.is(Items.WATER_BUCKET) ? Blocks.WATER_CAULDRON.defaultBlockState().setValue(BlockStateProperties.LEVEL_CAULDRON, 3)
                    : level > 0 ? null
                    : stack.is(Items.LAVA_BUCKET) ? Blocks.LAVA_CAULDRON.defaultBlockState()
                    : stack.is(Items.POWDER_SNOW_BUCKET)
                            ? Blocks.POWDER_SNOW_CAULDRON.defaultBlockState().setValue(BlockStateProperties.LEVEL_CAULDRON, 3) : null;
            return filled == null ? InteractionResult.PASS : set(s, hit, filled);
        });
        // A water bucket used on its own waterlogs the block the look meets; an empty bucket drains it.
        server.itemUses.add((s, player, hand, hit, stack) -> {
            if (hit != null || !stack.is(Items.WATER_BUCKET) && !stack.is(Items.BUCKET)) {
                return InteractionResult.PASS;
            }
            final Vec3 eye = player.getEyePosition();
            final BlockHitResult seen = s.level().clip(new ClipContext(eye, eye.add(player.getViewVector(1.0F)
                    .scale(player.blockInteractionRange())), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
            final BlockState state = s.level().getBlockState(seen.getBlockPos());
            // The bucket stays as it was here, unlike Minecraft, where a player without infinite
            // materials is left with an empty bucket after waterlogging and a water bucket after
            // draining.
            return seen.getType() != HitResult.Type.BLOCK || !state.hasProperty(BlockStateProperties.WATERLOGGED)
                    || state.getValue(BlockStateProperties.WATERLOGGED) != stack.is(Items.BUCKET) ? InteractionResult.PASS
                    : set(s, seen, state.cycle(BlockStateProperties.WATERLOGGED));
        });
    }

    /** The server's block at the hit, or null for a use of the item alone. */
    @Nullable
    private static BlockState at(final StandInServer s, @Nullable final BlockHitResult hit) {
        return hit == null ? null : s.level().getBlockState(hit.getBlockPos());
    }

    private static InteractionResult set(final StandInServer s, final BlockHitResult hit, final BlockState state) {
        s.level().setBlock(hit.getBlockPos(), state, 3);
        return InteractionResult.SUCCESS;
    }

    private static void used(final Player player, final ItemStack stack) {
        if (!player.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
    }
}

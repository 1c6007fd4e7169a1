/*
 * Decides whether a world block that is not the schematic's block can be turned into it in place
 * by a tool or item, and what to place first when such a conversion is the only route. fix tries
 * copper, soil, pumpkin and candle cake in that order and returns the first non-null Fix.
 * substitute, mayFollowUp and allowedItem support the place-then-convert route for candle cakes,
 * farmland and dirt paths. Every public entry is gated on the EP_FINISH_TOOLS setting, and
 * game-table lookups are wrapped so a runtime or linkage failure means "no conversion" instead of
 * an exception. The cake-to-candle map is built once and cached in a static field.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Block changes a tool or item makes in place: copper scraping and waxing, tilling,
 * flattening, pumpkin carving and candle cakes.
 */
@Environment(EnvType.CLIENT)
public final class Conversions {
    /**
     * These predicates identify the tool or item a Fix needs and are also passed to Hands.has to
     * check what the player holds.
     */
    private static final Predicate<ItemStack> AXE = stack -> stack.is(ItemTags.AXES);

    private static final Predicate<ItemStack> HOE = stack -> stack.is(ItemTags.HOES);

    private static final Predicate<ItemStack> SHOVEL = stack -> stack.is(ItemTags.SHOVELS);

    private static final Predicate<ItemStack> HONEYCOMB = stack -> stack.is(Items.HONEYCOMB);

    private static final Predicate<ItemStack> SHEARS = stack -> stack.is(Items.SHEARS);

    /**
     * What a hoe can turn into farmland.
     */
    private static final Set<Block> TO_FARMLAND = Set.of(Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.DIRT_PATH);

    /**
     * Null until candleMap first runs; after that it holds the built map, or an empty one if
     * building failed.
     */
    private static @Nullable Map<Block, Block> candleByCake;

    private Conversions() {
    }

    public static boolean enabled() {
        return FixConfigs.EP_FINISH_TOOLS.getBooleanValue();
    }

    /**
     * @return the conversion that would move {@code world} to the wanted state,
     *         or null when no tool change fits
     */
    public static StateFix.@Nullable Fix fix(BlockState schematic, BlockState world) {
        // A world block already equal to the schematic's block is left to other code. sameShape
        // requires every placement-decided property both blocks share to match already, since a
        // conversion keeps those values.
        if (!enabled() || world.is(schematic.getBlock()) || !sameShape(schematic, world)) {
            return null;
        }
        // When more than one family could match, the first in this order wins.
        StateFix.Fix copper = copper(schematic, world);
        if (copper != null) {
            return copper;
        }
        StateFix.Fix soil = soil(schematic, world);
        if (soil != null) {
            return soil;
        }
        StateFix.Fix carve = pumpkin(schematic, world);
        if (carve != null) {
            return carve;
        }
        return candleCake(schematic, world);
    }

    private static StateFix.@Nullable Fix pumpkin(BlockState schematic, BlockState world) {
        if (schematic.is(Blocks.CARVED_PUMPKIN) && world.is(Blocks.PUMPKIN)
                && schematic.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            // Unlike the other fixes, this one also passes the schematic's horizontal facing
            // along.
            return new StateFix.Fix("carve", StateFix.Path.TOOL, SHEARS, true, false, null, null,
                    schematic.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }
        return null;
    }

    /**
     * Tilling and flattening need air above the block.
     */
    public static boolean needsAirAbove(StateFix.Fix fix) {
        // Matched by id, so these strings must stay in step with the ids created in soil.
        return "till".equals(fix.id()) || "flatten".equals(fix.id());
    }

    /**
     * The item to place first so that a tool or item can finish the block: cake for a
     * candle cake, dirt for farmland or a dirt path.
     *
     * @return the stack to place instead, or null when the feature is off or the
     *         player lacks what the conversion needs
     */
    public static @Nullable ItemStack substitute(Player player, BlockState schematic) {
        if (!enabled()) {
            return null;
        }
        // For a candle cake the player needs both the matching candle and a cake before cake is
        // offered.
        if (candle(schematic) != null && Hands.has(player, candleStack(schematic))
                && Hands.has(player, stack -> stack.is(Items.CAKE))) {
            return new ItemStack(Items.CAKE);
        }
        // Farmland and dirt paths both start as dirt, but need a hoe or a shovel respectively in
        // addition to dirt.
        if (schematic.is(Blocks.FARMLAND) && Hands.has(player, HOE)
                && Hands.has(player, stack -> stack.is(Items.DIRT))) {
            return new ItemStack(Items.DIRT);
        }
        if (schematic.is(Blocks.DIRT_PATH) && Hands.has(player, SHOVEL)
                && Hands.has(player, stack -> stack.is(Items.DIRT))) {
            return new ItemStack(Items.DIRT);
        }
        return null;
    }

    /**
     * Whether {@code schematic} may be reached by placing a substitute and converting it.
     */
    public static boolean mayFollowUp(BlockState schematic) {
        // Unlike substitute, this checks only the wanted block, not what the player carries.
        return enabled() && (candle(schematic) != null || schematic.is(Blocks.FARMLAND) || schematic.is(Blocks.DIRT_PATH));
    }

    /**
     * Whether {@code held} may be placed for {@code schematic} as part of a conversion.
     */
    public static boolean allowedItem(BlockState schematic, Block held) {
        if (!enabled()) {
            return false;
        }
        // For a candle cake both the cake and its own candle may be placed; any other block is
        // refused.
        Block candle = candle(schematic);
        if (candle != null) {
            return held == Blocks.CAKE || held == candle;
        }
        // Only the dirt that a tool turns into farmland or a path.
        return (schematic.is(Blocks.FARMLAND) || schematic.is(Blocks.DIRT_PATH)) && held == Blocks.DIRT;
    }

    private static StateFix.@Nullable Fix copper(BlockState schematic, BlockState world) {
        // Both sides are reduced to their unwaxed block so waxed and plain variants of one copper
        // family can match.
        Block wantedBase = unwaxed(schematic.getBlock());
        Block worldBase = unwaxed(world.getBlock());
        if (!sameFamily(wantedBase, worldBase)) {
            return null;
        }
        boolean waxedWorld = isWaxed(world.getBlock());
        boolean waxedWanted = isWaxed(schematic.getBlock());
        // stage counts weathering steps back to the unweathered block, so unweathered is 0.
        int stageWorld = stage(worldBase);
        int stageWanted = stage(wantedBase);

        // Scraping fits when the world block is more weathered or waxed when the wanted one is
        // not. Example: world stage 2, wanted stage 0 gives copper_scrape; world stage 0, wanted
        // stage 1 gives null because nothing here ages copper.
        if (stageWorld > stageWanted || (waxedWorld && !waxedWanted)) {
            return new StateFix.Fix("copper_scrape", StateFix.Path.TOOL, AXE, false, false, null);
        }
        // Waxing only fits at the same stage, so a more weathered waxed target is reached by
        // scraping first.
        if (stageWorld == stageWanted && waxedWanted && !waxedWorld) {
            return new StateFix.Fix("copper_wax", StateFix.Path.TOOL, HONEYCOMB, false, false, null);
        }
        return null;
    }

    /**
     * Tilling into farmland with a hoe, or flattening with a shovel.
     */
    private static StateFix.@Nullable Fix soil(BlockState schematic, BlockState world) {
        // The block must be in TO_FARMLAND and also pass the game's tilling table.
        if (schematic.is(Blocks.FARMLAND) && TO_FARMLAND.contains(world.getBlock()) && tillable(world.getBlock())) {
            return new StateFix.Fix("till", StateFix.Path.TOOL, HOE, true, false, null);
        }
        // The flatten table maps a world block to its result; only the result's block is compared,
        // not its state.
        BlockState flattened = flattenables().get(world.getBlock());
        if (flattened != null && schematic.is(flattened.getBlock())) {
            return new StateFix.Fix("flatten", StateFix.Path.TOOL, SHOVEL, true, false, null);
        }
        return null;
    }

    /**
     * A candle put on a cake that has not been eaten from.
     */
    private static StateFix.@Nullable Fix candleCake(BlockState schematic, BlockState world) {
        Block candle = candle(schematic);
        if (candle != null && world.is(Blocks.CAKE)) {
            // Only an uneaten cake qualifies; a cake with any bites gives no conversion.
            if (world.hasProperty(BlockStateProperties.BITES) && world.getValue(BlockStateProperties.BITES) != 0) {
                return null;
            }
            return new StateFix.Fix("candle_cake", StateFix.Path.TOOL, candleStack(schematic), true, false, null);
        }
        return null;
    }

    /**
     * Matches the candle of the wanted candle cake; matches nothing when there is none.
     */
    private static Predicate<ItemStack> candleStack(BlockState schematic) {
        Block candle = candle(schematic);
        // With no candle the predicate matches nothing, so a check using it cannot succeed.
        return candle == null ? stack -> false : stack -> stack.is(candle.asItem());
    }

    private static @Nullable Block candle(BlockState schematic) {
        return candleMap().get(schematic.getBlock());
    }

    private static Map<Block, Block> candleMap() {
        // The field is read once into a local so the null check and the return see the same map.
        Map<Block, Block> cached = candleByCake;
        if (cached != null) {
            return cached;
        }
        Map<Block, Block> out = new HashMap<>();
        try {
            // Scans every registered block and maps each candle's cake block back to that candle;
            // putIfAbsent keeps the first candle found if two lead to the same cake.
            for (Block block : BuiltInRegistries.BLOCK) {
                if (block instanceof CandleBlock candle) {
                    out.putIfAbsent(CandleCakeBlock.byCandle(candle).getBlock(), block);
                }
            }
        } catch (RuntimeException | LinkageError e) {
            // On failure an empty map is cached, so candle-cake conversions stay off rather than
            // retrying each call.
            out.clear();
        }
        candleByCake = out;
        return out;
    }

    private static boolean sameShape(BlockState schematic, BlockState world) {
        // Walks the world block's properties, skipping those the schematic block lacks and those
        // placement never sets; every other shared value must be equal.
        for (Property<?> property : world.getBlock().getStateDefinition().getProperties()) {
            if (schematic.hasProperty(property) && !Controllable.notAtPlacement(property)
                    && !schematic.getValue(property).equals(world.getValue(property))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWaxed(Block block) {
        return waxOff().containsKey(block);
    }

    private static Block unwaxed(Block block) {
        Block plain = waxOff().get(block);
        return plain == null ? block : plain;
    }

    private static boolean sameFamily(Block a, Block b) {
        try {
            // Two blocks share a family when both lead back to the same first stage; any failure
            // counts as different families.
            return WeatheringCopper.getFirst(a) == WeatheringCopper.getFirst(b);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    private static int stage(Block block) {
        int steps = 0;
        Block current = block;
        // At most 8 steps are taken, and a block that names itself as its predecessor stops the
        // walk.
        for (int guard = 0; guard < 8; guard++) {
            Optional<Block> previous = WeatheringCopper.getPrevious(current);
            if (previous.isEmpty() || previous.get() == current) {
                break;
            }
            current = previous.get();
            steps++;
        }
        return steps;
    }

    private static Map<Block, Block> waxOff() {
        try {
            // This table maps each waxed block to its unwaxed block, so its keys are exactly the
            // waxed blocks.
            return HoneycombItem.WAX_OFF_BY_BLOCK.get();
        } catch (RuntimeException | LinkageError e) {
            return Map.of();
        }
    }

    private static Map<Block, BlockState> flattenables() {
        try {
            // On failure an empty table is returned, so no flattening is offered.
            return ToolTables.flattenables();
        } catch (RuntimeException | LinkageError e) {
            return Map.of();
        }
    }

    private static boolean tillable(Block block) {
        try {
            // On failure the block counts as not tillable.
            return ToolTables.tillable(block);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}

package com.meldario.easyplacefixplus.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.RuleBasedStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.SimpleStateProvider;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool actions (shovel / hoe / axe) read from the client's
 * {@code block_transformer} registry. For each rule-based transform, the rule's
 * predicate is encoded to JSON to collect the input blocks, and the rule's
 * provider chain gives the result. Predicates that look at another position
 * (a non-zero offset) are skipped. If the registry cannot be read, the tables
 * stay empty until the level changes.
 */
@Environment(EnvType.CLIENT)
public final class ToolTables {

    private static final Logger LOGGER = LoggerFactory.getLogger("easyplacefixplus/tool-tables");

    /** The level the tables were last read from; a different one means a re-read. */
    @Nullable private static ClientLevel levelOf;

    private ToolTables() {}

    /**
     * Replaced whole by refresh and never changed in place; empty until a level has been read.
     */
    private static Map<Block, BlockState> flattenables = Map.of();
    private static Map<Block, Block> tillables = Map.of();
    private static Map<Block, Block> strippables = Map.of();

    /** block -> state a shovel turns it into. */
    public static Map<Block, BlockState> flattenables() {
        // Every accessor refreshes first, so the maps always belong to the current level.
        refresh();
        return flattenables;
    }

    /** Whether a hoe transforms the block: a key in the hoe table. */
    public static boolean tillable(Block block) {
        refresh();
        return tillables.containsKey(block);
    }

    /** block -> stripped block an axe turns it into. */
    public static Map<Block, Block> strippables() {
        refresh();
        return strippables;
    }

    /** Re-reads the tables when the client's level changed. */
    private static void refresh() {
        ClientLevel level = Minecraft.getInstance().level;
        // Identity check: the same level object is never re-read, and a null level keeps the last
        // tables.
        if (level == null || level == levelOf) return;
        // Set before reading, so a failed read is not retried until the level object changes.
        levelOf = level;
        try {
            HolderLookup.RegistryLookup<BlockTransformer> transformers =
                    level.registryAccess().lookupOrThrow(Registries.BLOCK_TRANSFORMER);
            HolderLookup.RegistryLookup<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
            DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
            Map<Block, BlockState> flat = new HashMap<>();
            for (Rule r : rules(transformers, blocks, ops, BlockTransformers.SHOVEL)) {
                // putIfAbsent: the first rule naming a block wins; later rules for the same block
                // are ignored.
                for (Block b : r.inputs) flat.putIfAbsent(b, r.result);
            }
            Map<Block, Block> till = new HashMap<>();
            for (Rule r : rules(transformers, blocks, ops, BlockTransformers.HOE)) {
                // Only the result block is kept; the result's property values are dropped.
                for (Block b : r.inputs) till.putIfAbsent(b, r.result.getBlock());
            }
            Map<Block, Block> strip = new HashMap<>();
            for (Rule r : rules(transformers, blocks, ops, BlockTransformers.AXE)) {
                // Stripping only: axe rules with other result blocks are skipped.
                if (!BuiltInRegistries.BLOCK.getKey(r.result.getBlock()).getPath().startsWith("stripped_")) continue;
                for (Block b : r.inputs) strip.putIfAbsent(b, r.result.getBlock());
            }
            // Immutable copies are published, so callers cannot change the tables.
            flattenables = Map.copyOf(flat);
            tillables = Map.copyOf(till);
            strippables = Map.copyOf(strip);
            LOGGER.info("tool tables from block_transformer registry: shovel {}, hoe {}, axe {}",
                    flat.size(), till.size(), strip.size());
        } catch (RuntimeException | LinkageError e) {
            // an absent or unreadable registry leaves the tables empty until the level changes
            flattenables = Map.of();
            tillables = Map.of();
            strippables = Map.of();
            LOGGER.warn("tool tables unavailable: {}", e.toString());
        }
    }

    /** One transform rule: the blocks that accept the tool and what they become. */
    private record Rule(List<Block> inputs, BlockState result) {}

    /** Every same-position rule of one tool entry, with its inputs expanded to a block list. */
    private static List<Rule> rules(HolderLookup.RegistryLookup<BlockTransformer> transformers,
                                    HolderLookup.RegistryLookup<Block> blocks,
                                    DynamicOps<JsonElement> ops,
                                    ResourceKey<BlockTransformer> key) {
        List<Rule> out = new ArrayList<>();
        Optional<Holder.Reference<BlockTransformer>> holder = transformers.get(key);
        // A tool entry absent from the registry gives no rules, not an error.
        if (holder.isEmpty()) return out;
        for (BlockTransformer.BlockTransformData data : holder.get().value().transforms()) {
            // Only rule-based providers are read; any other provider contributes nothing.
            if (!(data.blockStateProvider().value() instanceof RuleBasedStateProvider ruled)) continue;
            for (RuleBasedStateProvider.Rule rule : ruled.rules()) {
                // Provider types other than simple and copy-properties give null, and the rule is
                // skipped.
                BlockState result = resultOf(rule.then().value(), 0);
                if (result == null) continue;
                List<Block> inputs = new ArrayList<>();
                // If the predicate cannot be encoded, no inputs are collected and the rule is
                // dropped.
                BlockPredicate.CODEC.encodeStart(ops, rule.ifTrue())
                        .result()
                        .ifPresent(json -> collect(json, blocks, inputs));
                // Rules whose predicates name no known block are dropped.
                if (!inputs.isEmpty()) out.add(new Rule(List.copyOf(inputs), result));
            }
        }
        return out;
    }

    /** The state a provider chain yields (simple state, or the source of a copy-properties provider). */
    @Nullable
    private static BlockState resultOf(BlockStateProvider provider, int depth) {
        // Nesting cap: providers at depth 0 to 4 are followed, a deeper one yields null.
        if (depth > 4) return null;
        if (provider instanceof SimpleStateProvider simple) return simple.state();
        if (provider instanceof CopyPropertiesProvider copy) {
            // The result comes from the source provider; properties copied from the input block
            // are not applied here.
            return resultOf(copy.source().value(), depth + 1);
        }
        return null;
    }

    /** The membership blocks of one predicate json (offset-0 same-position only). */
    private static void collect(JsonElement json, HolderLookup.RegistryLookup<Block> blocks, List<Block> into) {
        if (!json.isJsonObject()) return;
        JsonObject o = json.getAsJsonObject();
        // A missing type becomes "", which matches no branch below.
        String type = o.has("type") ? o.get("type").getAsString() : "";
        if (o.has("offset")) {
            // One non-zero coordinate drops the whole predicate, nested ones included.
            for (JsonElement n : o.getAsJsonArray("offset")) if (n.getAsInt() != 0) return; // neighbor — not our cell
        }
        // all_of and any_of are both treated as the union of their members; endsWith accepts the
        // type with or without a namespace.
        if (type.endsWith("all_of") || type.endsWith("any_of")) {
            if (o.has("predicates")) {
                for (JsonElement p : o.getAsJsonArray("predicates")) collect(p, blocks, into);
            }
        } else if (type.endsWith("matching_blocks") && o.has("blocks")) {
            JsonElement b = o.get("blocks");
            // The blocks field may be a list or a single id.
            if (b.isJsonArray()) { for (JsonElement id : b.getAsJsonArray()) addBlock(id.getAsString(), blocks, into); }
            else addBlock(b.getAsString(), blocks, into);
        } else if (type.endsWith("matching_block_tag") && o.has("tag")) {
            addTag(o.get("tag").getAsString(), blocks, into);
        }
    }

    private static void addBlock(String id, HolderLookup.RegistryLookup<Block> blocks, List<Block> into) {
        // A leading '#' names a tag rather than a block.
        if (id.startsWith("#")) { addTag(id.substring(1), blocks, into); return; }
        Identifier location = Identifier.tryParse(id);
        // Unparsable ids and unknown blocks are skipped without error.
        if (location != null) {
            blocks.get(ResourceKey.create(Registries.BLOCK, location))
                    .ifPresent(h -> into.add(h.value()));
        }
    }

    private static void addTag(String id, HolderLookup.RegistryLookup<Block> blocks, List<Block> into) {
        Identifier location = Identifier.tryParse(id);
        if (location == null) return;
        // An absent tag adds nothing.
        Optional<HolderSet.Named<Block>> set = blocks.get(TagKey.create(Registries.BLOCK, location));
        set.ifPresent(named -> named.forEach(h -> into.add(h.value())));
    }
}

// Stand-in for the host (Minecraft): the blocks, registered by id, with the block tags and tool transforms.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.RuleBasedStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.SimpleStateProvider;

public class Blocks {
    public static final Block AIR = register("air", new Block().air());
    public static final Block STONE = register("stone", new Block().requiresTool());
    /**
     * Minecraft's bedrock cannot be broken, but the stub Block has no hardness at all, so nothing
     * marks this block as unbreakable.
     */
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block().requiresTool());
    public static final Block GLASS = register("glass", new Block());
    public static final Block GLOWSTONE = register("glowstone", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block WATER = register("water", new LiquidBlock());

    // Soils.
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockStateProperties.SNOWY));
    public static final Block DIRT = register("dirt", new Block());
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block());
    public static final Block PODZOL = register("podzol", new Block(BlockStateProperties.SNOWY));
    public static final Block MYCELIUM = register("mycelium", new Block(BlockStateProperties.SNOWY));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block());
    public static final Block DIRT_PATH = register("dirt_path", new Block().shape(Block.box(0, 0, 0, 16, 15, 16)));
    public static final Block FARMLAND = register("farmland",
            new Block(BlockStateProperties.MOISTURE).shape(Block.box(0, 0, 0, 16, 15, 16)));

    // Plants.
    public static final Block SHORT_GRASS = register("short_grass", new Block().replaceable().noCollision()
            .shape(Block.box(2, 0, 2, 14, 13, 14)));
    public static final Block POPPY = register("poppy", new Block().noCollision().shape(Block.box(5, 0, 5, 11, 10, 11)));
    public static final Block LILY_PAD = register("lily_pad", new WaterlilyBlock());
    public static final Block FROGSPAWN = register("frogspawn", new WaterlilyBlock().noCollision());
    public static final Block PUMPKIN = register("pumpkin", new Block());
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(BlockStateProperties.HORIZONTAL_FACING));
    public static final Block VINE = register("vine", new VineBlock());
    public static final Block GLOW_LICHEN = register("glow_lichen", new MultifaceBlock());
    public static final Block CAVE_VINES = register("cave_vines", new CaveVinesBlock());
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new CaveVinesPlantBlock((CaveVinesBlock) CAVE_VINES));
    public static final Block WEEPING_VINES = register("weeping_vines", new WeepingVinesBlock());
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant",
            new WeepingVinesPlantBlock((WeepingVinesBlock) WEEPING_VINES));
    public static final Block PALE_HANGING_MOSS = register("pale_hanging_moss", new HangingMossBlock());
    public static final Block SHELF_MUSHROOM = register("shelf_mushroom", new ShelfMushroomBlock());
    // Several per cell (the count grows with each click).
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(BlockStateProperties.PICKLES, BlockStateProperties.WATERLOGGED));
    /**
     * Like the sea pickle above, the turtle egg keeps the default full-cube shape and collision
     * here, while Minecraft gives both blocks small boxes that grow with the count.
     */
    public static final Block TURTLE_EGG = register("turtle_egg", new Block(BlockStateProperties.EGGS, BlockStateProperties.HATCH));
    public static final Block PINK_PETALS = register("pink_petals",
            new Block(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.FLOWER_AMOUNT).noCollision());
    public static final Block LEAF_LITTER = register("leaf_litter",
            new Block(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.SEGMENT_AMOUNT).noCollision());

    // Wood.
    public static final Block OAK_LOG = register("oak_log", new Block(BlockStateProperties.AXIS));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(BlockStateProperties.AXIS));
    public static final Block OAK_WOOD = register("oak_wood", new Block(BlockStateProperties.AXIS));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood", new Block(BlockStateProperties.AXIS));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock());
    public static final Block STONE_STAIRS = register("stone_stairs", new StairBlock().requiresTool());
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock());
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock().requiresTool());
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON).requiresTool());
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock());
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock().requiresTool());
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock());
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign", new HangingSignBlock());
    public static final Block OAK_SHELF = register("oak_shelf", new ShelfBlock());
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock());
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new ChiseledBookShelfBlock());

    // Redstone.
    public static final Block LEVER = register("lever", new LeverBlock());
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock());
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedstoneWireBlock());
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", new DaylightDetectorBlock());
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock());
    public static final Block RAIL = register("rail", new BaseRailBlock(BlockStateProperties.RAIL_SHAPE));
    public static final Block POWERED_RAIL = register("powered_rail",
            new BaseRailBlock(BlockStateProperties.RAIL_SHAPE_STRAIGHT, BlockStateProperties.POWERED));

    // Light, fire and candles.
    public static final Block LIGHT = register("light", new LightBlock());
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock());
    public static final Block CANDLE = register("candle", new CandleBlock());
    public static final Block CAKE = register("cake", new CakeBlock());
    public static final Block CANDLE_CAKE = register("candle_cake", new CandleCakeBlock((CandleBlock) CANDLE));

    // Pots.
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock(AIR));
    public static final Block POTTED_POPPY = register("potted_poppy", new FlowerPotBlock(POPPY));
    public static final Block DECORATED_POT = register("decorated_pot", new DecoratedPotBlock());

    // Cauldrons.
    public static final Block CAULDRON = register("cauldron", new AbstractCauldronBlock());
    public static final Block WATER_CAULDRON = register("water_cauldron", new AbstractCauldronBlock(BlockStateProperties.LEVEL_CAULDRON));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", new AbstractCauldronBlock());
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron",
            new AbstractCauldronBlock(BlockStateProperties.LEVEL_CAULDRON));

    // Copper (the waxed ones keep their age).
    public static final Block COPPER_BLOCK = register("copper_block", new Block().requiresTool());
    public static final Block EXPOSED_COPPER = register("exposed_copper", new Block().requiresTool());
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block().requiresTool());
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block().requiresTool());
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", new Block().requiresTool());
    public static final Block WAXED_EXPOSED_COPPER = register("waxed_exposed_copper", new Block().requiresTool());
    public static final Block WAXED_WEATHERED_COPPER = register("waxed_weathered_copper", new Block().requiresTool());
    public static final Block WAXED_OXIDIZED_COPPER = register("waxed_oxidized_copper", new Block().requiresTool());
    public static final Block COPPER_GOLEM_STATUE = register("copper_golem_statue", new CopperGolemStatueBlock());

    // Containers and workstations.
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock());
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock());
    public static final Block ANVIL = register("anvil", new AnvilBlock());
    public static final Block COMPOSTER = register("composter", new ComposterBlock());
    public static final Block BEEHIVE = register("beehive", new BeehiveBlock());
    public static final Block BELL = register("bell", new BellBlock());
    public static final Block RED_BED = register("red_bed", new BedBlock());
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new RespawnAnchorBlock());

    // Blocks whose item carries data.
    public static final Block WHITE_BANNER = register("white_banner", new AbstractBannerBlock());

    // Others.
    public static final Block SNOW = register("snow", new SnowLayerBlock());

    static {
        BuiltInRegistries.BLOCK.bindTag(BlockTags.DIRT, List.of(DIRT, GRASS_BLOCK, COARSE_DIRT, PODZOL, MYCELIUM, ROOTED_DIRT));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.RAILS, List.of(RAIL, POWERED_RAIL));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_AXE, List.of(OAK_PLANKS, OAK_LOG, STRIPPED_OAK_LOG, OAK_WOOD,
                STRIPPED_OAK_WOOD, OAK_STAIRS, OAK_SLAB, OAK_FENCE, OAK_FENCE_GATE, OAK_DOOR, OAK_TRAPDOOR, OAK_SIGN,
                OAK_HANGING_SIGN, OAK_SHELF, OAK_BUTTON, CHISELED_BOOKSHELF, CHEST, CRAFTING_TABLE, COMPOSTER, BEEHIVE,
                PUMPKIN, CARVED_PUMPKIN, NOTE_BLOCK, DAYLIGHT_DETECTOR, CAMPFIRE, SOUL_CAMPFIRE, WHITE_BANNER, RED_BED, VINE));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_HOE, List.of(PALE_HANGING_MOSS, SHELF_MUSHROOM));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_PICKAXE, List.of(STONE, OBSIDIAN, STONE_STAIRS, STONE_SLAB,
                STONE_BUTTON, IRON_DOOR, IRON_TRAPDOOR, CAULDRON, WATER_CAULDRON, LAVA_CAULDRON, POWDER_SNOW_CAULDRON,
                COPPER_BLOCK, EXPOSED_COPPER, WEATHERED_COPPER, OXIDIZED_COPPER, WAXED_COPPER_BLOCK, WAXED_EXPOSED_COPPER,
                WAXED_WEATHERED_COPPER, WAXED_OXIDIZED_COPPER, COPPER_GOLEM_STATUE, ENDER_CHEST, ANVIL, BELL, RESPAWN_ANCHOR,
                DECORATED_POT, FLOWER_POT, POTTED_POPPY));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_SHOVEL, List.of(DIRT, GRASS_BLOCK, COARSE_DIRT, PODZOL, MYCELIUM,
                ROOTED_DIRT, DIRT_PATH, FARMLAND, SNOW));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.CUSHION_USES_COLLISION_SHAPE, List.of(OAK_FENCE, OAK_FENCE_GATE));

        // Tool transforms: an axe strips logs, a hoe tills, a shovel flattens (the last two with air above).
        transforms(BlockTransformers.AXE,
                rule(BlockPredicate.matchesBlocks(List.of(OAK_LOG)), copyOf(STRIPPED_OAK_LOG)),
                rule(BlockPredicate.matchesBlocks(List.of(OAK_WOOD)), copyOf(STRIPPED_OAK_WOOD)));
        // Here rooted dirt also needs air above and drops nothing, whereas Minecraft's hoe tills
        // it to dirt whatever is above and drops hanging roots.
        transforms(BlockTransformers.HOE,
                rule(airAbove(List.of(DIRT, GRASS_BLOCK, DIRT_PATH)), simple(FARMLAND)),
                rule(airAbove(List.of(COARSE_DIRT, ROOTED_DIRT)), simple(DIRT)));
        transforms(BlockTransformers.SHOVEL,
                rule(airAbove(List.of(GRASS_BLOCK, DIRT, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT)), simple(DIRT_PATH)));

        // The items register themselves (a block item for each block) when their class loads.
        load(Items.class);
    }

    private Blocks() {
    }

    /** Makes sure the blocks and items are registered (called when the registries are first used). */
    public static void bootstrap() {
        // Loading this class registers everything above.
    }

    private static void load(final Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void transforms(final ResourceKey<BlockTransformer> key, final RuleBasedStateProvider.Rule... rules) {
        final List<BlockTransformer.BlockTransformData> data = new ArrayList<>();
        for (final RuleBasedStateProvider.Rule rule : rules) {
            data.add(new BlockTransformer.BlockTransformData(Holder.direct(new RuleBasedStateProvider(List.of(rule)))));
        }
        BuiltInRegistries.BLOCK_TRANSFORMER.register(key.location(), new BlockTransformer(data));
    }

    private static RuleBasedStateProvider.Rule rule(final BlockPredicate ifTrue, final BlockStateProvider then) {
        return new RuleBasedStateProvider.Rule(ifTrue, Holder.direct(then));
    }

    private static BlockPredicate airAbove(final List<Block> blocks) {
        return BlockPredicate.allOf(BlockPredicate.matchesBlocks(blocks),
                BlockPredicate.matchesBlocks(new Vec3i(0, 1, 0), List.of(AIR)));
    }

    private static BlockStateProvider simple(final Block block) {
        return new SimpleStateProvider(block.defaultBlockState());
    }

    private static BlockStateProvider copyOf(final Block block) {
        return new CopyPropertiesProvider(Holder.direct(simple(block)));
    }

    private static Block register(final String name, final Block block) {
        block.bind(BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block));
        return block;
    }
}

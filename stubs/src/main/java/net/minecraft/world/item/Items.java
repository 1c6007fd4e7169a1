// Stand-in for the host (Minecraft): the items the mod names, a block item for every other block, and
// the item tags.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item DIRT = new BlockItem(Blocks.DIRT);
    public static final Item GRASS_BLOCK = new BlockItem(Blocks.GRASS_BLOCK);
    public static final Item CAKE = new BlockItem(Blocks.CAKE);
    public static final Item SNOW = new BlockItem(Blocks.SNOW);
    public static final Item GLOWSTONE = new BlockItem(Blocks.GLOWSTONE);
    public static final Item LIGHT = new BlockItem(Blocks.LIGHT);
    public static final Item LILY_PAD = new BlockItem(Blocks.LILY_PAD);
    public static final Item FROGSPAWN = new BlockItem(Blocks.FROGSPAWN);
    public static final Item ARMOR_STAND = new Item("armor_stand");
    public static final Item ITEM_FRAME = new Item("item_frame");
    public static final Item GLOW_ITEM_FRAME = new Item("glow_item_frame");
    public static final Item PAINTING = new Item("painting");
    public static final Item END_CRYSTAL = new Item("end_crystal");
    public static final Item MINECART = new Item("minecart");
    public static final Item OAK_BOAT = new Item("oak_boat");
    public static final ColoredItems CUSHION = new ColoredItems("cushion");
    public static final Item BONE_MEAL = new Item("bone_meal");
    public static final Item BOOK = new Item("book");
    public static final Item ENDER_EYE = new Item("ender_eye");
    public static final Item FIRE_CHARGE = new Item("fire_charge");
    public static final Item FLINT_AND_STEEL = new Item("flint_and_steel", null, 1.0F, 64);
    public static final Item GLASS_BOTTLE = new Item("glass_bottle");
    public static final Item POTION = new Item("potion");
    public static final Item HONEYCOMB = new HoneycombItem("honeycomb");
    public static final Item BUCKET = new Item("bucket");
    public static final Item WATER_BUCKET = new Item("water_bucket");
    public static final Item LAVA_BUCKET = new Item("lava_bucket");
    public static final Item POWDER_SNOW_BUCKET = new Item("powder_snow_bucket");
    public static final Item SHEARS = new ShearsItem("shears");
    public static final Item IRON_AXE = new Item("iron_axe", BlockTags.MINEABLE_WITH_AXE, 6.0F, 250);
    public static final Item IRON_HOE = new Item("iron_hoe", BlockTags.MINEABLE_WITH_HOE, 6.0F, 250);
    public static final Item IRON_SHOVEL = new Item("iron_shovel", BlockTags.MINEABLE_WITH_SHOVEL, 6.0F, 250);

    static {
        // Every other block gets a block item of the same id.
        for (final Block block : BuiltInRegistries.BLOCK) {
            // Every non-air block without an item gets one here, so blocks such as water or fire,
            // which have no item in Minecraft, get one too.
            if (BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(block)) == null
                    && !block.defaultBlockState().isAir()) {
                new BlockItem(block);
            }
        }
        // These tags hold only the iron tool here; in Minecraft they list every tool of that kind.
        BuiltInRegistries.ITEM.bindTag(ItemTags.AXES, List.of(IRON_AXE));
        BuiltInRegistries.ITEM.bindTag(ItemTags.HOES, List.of(IRON_HOE));
        BuiltInRegistries.ITEM.bindTag(ItemTags.SHOVELS, List.of(IRON_SHOVEL));
    }

    private Items() {
    }
}

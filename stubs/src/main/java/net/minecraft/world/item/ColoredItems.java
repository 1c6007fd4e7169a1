// Stand-in for the host (Minecraft): one item per dye colour (e.g. the cushions).
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public final class ColoredItems {
    private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

    /** Items named `<colour>_<suffix>`. */
    ColoredItems(final String suffix) {
        for (final DyeColor color : DyeColor.values()) {
            this.items.put(color, new Item(color.name().toLowerCase(Locale.ROOT) + "_" + suffix));
        }
    }

    public Item pick(final DyeColor color) {
        return this.items.get(color);
    }
}

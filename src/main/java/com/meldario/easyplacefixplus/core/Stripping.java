package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Ошкуренные брёвна: ставим обычное и обтёсываем топором.
 */
@Environment(EnvType.CLIENT)
public final class Stripping {

    /** Чем обтёсывать. */
    public static final Predicate<ItemStack> AXE = stack -> stack.is(ItemTags.AXES);

    /**
     * Built once on first use; null means not built yet.
     */
    @Nullable
    private static Map<Block, Block> plainByStripped;

    private Stripping() {}

    public static boolean enabled() {
        return FixConfigs.EP_STRIP_LOGS.getBooleanValue();
    }

    /** Обычный блок, из которого получается данный ошкуренный, или {@code null}. */
    @Nullable
    public static Block plainFor(BlockState stripped) {
        return map().get(stripped.getBlock());
    }

    /** Стоит ли в мире обычный вариант блока схемы с той же осью. */
    public static boolean needsStrip(BlockState schematic, BlockState world) {
        if (!enabled()) return false;
        Block plain = plainFor(schematic);
        // A matching plain block with a different axis is not a strip case, since stripping keeps
        // the axis.
        return plain != null && world.is(plain) && sameAxis(schematic, world);
    }

    /**
     * Обычное бревно взамен ошкуренного, если ошкуренного нет, а обычное и топор есть.
     *
     * @return {@code null}, если замена не нужна или невозможна
     */
    @Nullable
    public static ItemStack substitute(Player player, BlockState schematic) {
        if (!enabled()) return null;
        Block plain = plainFor(schematic);
        if (plain == null) return null;
        Item wanted = schematic.getBlock().asItem();
        Item fallback = plain.asItem();
        // Если нужный предмет есть, замена не нужна.
        if (fallback == Items.AIR || (wanted != Items.AIR && Hands.has(player, stack -> stack.is(wanted)))) {
            return null;
        }
        // Both the plain log and an axe must be present; the returned stack only names the item.
        return Hands.has(player, stack -> stack.is(fallback)) && Hands.has(player, AXE)
                ? new ItemStack(fallback) : null;
    }

    /** Состояние, которое ставится вместо схемного, когда в руке обычное бревно. */
    public static BlockState placeInstead(BlockState schematic, ItemStack stack) {
        if (!enabled()) return schematic;
        Block plain = plainFor(schematic);
        if (plain == null || stack.getItem() != plain.asItem()) return schematic;
        // Copies shared properties such as axis from the schematic state onto the plain block.
        return plain.withPropertiesOf(schematic);
    }

    private static boolean sameAxis(BlockState schematic, BlockState world) {
        if (schematic.hasProperty(BlockStateProperties.AXIS)
                && world.hasProperty(BlockStateProperties.AXIS)) {
            return schematic.getValue(BlockStateProperties.AXIS) == world.getValue(BlockStateProperties.AXIS);
        }
        // When either state lacks an axis, the axis is not compared and counts as matching.
        return true;
    }

    /** Ошкуренное -> обычное, по таблице обтёсывания. */
    private static Map<Block, Block> map() {
        Map<Block, Block> cached = plainByStripped;
        if (cached != null) return cached;
        Map<Block, Block> out = new HashMap<>();
        try {
            for (Map.Entry<Block, Block> entry : ToolTables.strippables().entrySet()) {
                // The strip table is inverted; when two plain blocks strip to the same result, the
                // first one met stays.
                out.putIfAbsent(entry.getValue(), entry.getKey());
            }
        } catch (RuntimeException | LinkageError e) {
            // On failure the map is left empty and still cached, so the table is never read again.
            out.clear();
        }
        plainByStripped = out;
        return out;
    }
}

package com.meldario.easyplacefixplus.core;

import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Shelves: fill the first missing slot with the wanted item. */
@Environment(EnvType.CLIENT)
public final class ShelfFill {

    private ShelfFill() {
    }

    /** Chiseled bookshelf and shelf, which use different slot layouts. */
    public static boolean handles(BlockState schematic) {
        return schematic.getBlock() instanceof ChiseledBookShelfBlock || schematic.getBlock() instanceof ShelfBlock;
    }

    @Nullable
    public static StateFix.Fix plan(Level level, @Nullable Level schematicWorld, BlockPos pos,
                                    BlockState schematic, BlockState world) {
        // Only a block of the same type can be filled; a different block is not planned here.
        if (schematicWorld == null || !world.is(schematic.getBlock())) {
            return null;
        }

        // Facing must match when both states have one.
        if (schematic.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            && world.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            && schematic.getValue(BlockStateProperties.HORIZONTAL_FACING)
            != world.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            return null;
        }

        try {
            if (schematic.getBlock() instanceof ChiseledBookShelfBlock) {
                return bookshelf(schematicWorld, pos, schematic, world);
            }

            if (schematic.getBlock() instanceof ShelfBlock) {
                return shelf(level, schematicWorld, pos, world);
            }
        } catch (RuntimeException exception) {
            // not plannable
        }

        return null;
    }

    /** The first slot the schematic fills and the world lacks gets its book, aimed at that slot. */
    @Nullable
    private static StateFix.Fix bookshelf(Level schematicWorld, BlockPos pos, BlockState schematic, BlockState world) {
        Direction facing = world.getValue(ChiseledBookShelfBlock.FACING);
        // Chiseled bookshelf slots run three per row: slot 0–2 top row, 3–5 bottom, so slot 4 is
        // column 1, row 1.
        List<ItemStack> wantedBooks = items(schematicWorld.getBlockEntity(pos), 6);

        for (int slot = 0; slot < 6; slot++) {
            BooleanProperty occupied = ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot);

            // Only add to what the schematic wants and the world lacks.
            if (!schematic.getValue(occupied) || world.getValue(occupied)) {
                continue;
            }

            ItemStack book = wantedBooks.get(slot);
            Item item = book.isEmpty() ? Items.BOOK : book.getItem(); // no stored stack: plain book
            return new StateFix.Fix("book", StateFix.Path.TOOL, stack -> stack.is(item), false, false, null,
                slotSpot(pos, facing, slot % 3, slot / 3, 2), facing);
        }

        return null;
    }

    /** The first slot whose placed item differs from the wanted one, aimed at that slot. */
    @Nullable
    private static StateFix.Fix shelf(Level level, Level schematicWorld, BlockPos pos, BlockState world) {
        // A powered shelf goes to the swap plan instead of single-slot placement.
        if (world.getValue(ShelfBlock.POWERED)) {
            return ShelfSwap.plan(level, schematicWorld, pos, world);
        }

        Direction facing = world.getValue(ShelfBlock.FACING);
        List<ItemStack> wanted = items(schematicWorld.getBlockEntity(pos), 3);
        List<ItemStack> placed = items(level.getBlockEntity(pos), 3);

        for (int slot = 0; slot < 3; slot++) {
            ItemStack want = wanted.get(slot);

            // Empty wanted slots are never filled; only the item kind is compared, not count or
            // data.
            if (!want.isEmpty() && !placed.get(slot).is(want.getItem())) {
                Item item = want.getItem();
                return new StateFix.Fix("shelf", StateFix.Path.SHELF_SINGLE, stack -> stack.is(item), false, false, null,
                    slotSpot(pos, facing, slot, 0, 1), facing);
            }
        }

        return null;
    }

    static List<ItemStack> items(@Nullable BlockEntity entity, int size) {
        // A missing or foreign block entity yields empty slots.
        List<ItemStack> stored = switch (entity) {
            case ChiseledBookShelfBlockEntity shelf -> shelf.getItems();
            case ShelfBlockEntity shelf -> shelf.getItems();
            case null, default -> null;
        };

        // A list shorter than the slot count is treated as empty, so lookups by slot never go out
        // of range.
        if (stored != null && stored.size() >= size) {
            return stored;
        }

        return Collections.nCopies(size, ItemStack.EMPTY);
    }

    /**
     * A hit point on the front face of a shelf slot: the slot's column and row from the shelf's
     * own facing.
     */
    static Vec3 slotSpot(BlockPos pos, Direction facing, int column, int row, int rows) {
        // Column centre across the face: column 0 is 1/6, column 2 is 5/6.
        double u = (column + 0.5) / 3.0;
        // One row aims at mid-height; two rows aim at 0.75 for the top row and 0.25 for the
        // bottom.
        double v = rows == 1 ? 0.5 : row == 0 ? 0.75 : 0.25;
        double y = pos.getY() + v;

        // Columns run left to right as seen facing the front, so the axis direction flips with
        // facing; NORTH is the fallback.
        return switch (facing) {
            case SOUTH -> new Vec3(pos.getX() + u, y, pos.getZ() + 1.0);
            case WEST -> new Vec3(pos.getX(), y, pos.getZ() + u);
            case EAST -> new Vec3(pos.getX() + 1.0, y, pos.getZ() + 1.0 - u);
            default -> new Vec3(pos.getX() + 1.0 - u, y, pos.getZ()); // NORTH
        };
    }
}

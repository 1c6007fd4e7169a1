package com.meldario.easyplacefixplus.easyplace;

import com.meldario.easyplacefixplus.config.FixConfigs;
import com.meldario.easyplacefixplus.core.InventorySync;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.util.EasyPlaceProtocol;
import fi.dy.masa.litematica.util.PlacementHandler;
import fi.dy.masa.malilib.config.IConfigResettable;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;
import net.minecraft.client.main.server.StandInServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A run from the start: a fresh world with a stone floor at y 64 (x, z from -3 to 3), a schematic
 * placed with its origin at (0, 65, 0), the player standing south-facing at (0.5, 65, -2.5), and
 * Litematica's easy place mode on. {@link #close()} puts every shared option back.
 */
final class Rig implements AutoCloseable {
    /**
     * This is the schematic origin that every placement uses, and the cell most tests place into.
     */
    static final BlockPos CELL = new BlockPos(0, 65, 0);

    final Minecraft mc;
    final StandInServer server;
    private SchematicPlacement placement;

    Rig() {
        mc = ClientDriver.joinWorld();
        // Past Litematica's position cache and the tick helpers' memory of the previous world.
        ClientDriver.tick(25);
        server = ClientDriver.server();
        // The floor is 7 by 7 cells, x and z from -3 to 3.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                server.setBlock(new BlockPos(x, 64, z), Blocks.STONE.defaultBlockState());
            }
        }
        mc.player.setPos(0.5, 65, -2.5);
        Configs.Generic.EASY_PLACE_MODE.setBooleanValue(true);
    }

    /** The schematic: states by cell relative to {@link #CELL}, in a box of the given size. */
    Rig schematic(final BlockPos size, final Map<BlockPos, BlockState> states) {
        final LitematicaSchematic schematic = new LitematicaSchematic();
        schematic.addRegion("main", BlockPos.ZERO, size);
        states.forEach((pos, state) -> schematic.setBlockState("main", pos, state));
        // Each call adds a placement but keeps only the last one for close() to remove.
        placement = new SchematicPlacement(schematic, CELL);
        DataManager.getSchematicPlacementManager().addSchematicPlacement(placement);
        return this;
    }

    /** A one-cell schematic at {@link #CELL}. */
    Rig wants(final BlockState state) {
        return schematic(new BlockPos(1, 1, 1), Map.of(BlockPos.ZERO, state));
    }

    Rig give(final int slot, final ItemStack stack) {
        mc.player.getInventory().setItem(slot, stack);
        return this;
    }

    /** Looks at the point and runs a tick, so the server has the rotation. */
    Rig look(final Vec3 point) {
        ClientDriver.lookAt(point);
        ClientDriver.tick(1);
        return this;
    }

    /** Looks at the centre of the cell's face. */
    Rig look(final BlockPos pos, final Direction face) {
        // For NORTH the step is z -1, so CELL's face centre is (0.5, 65.5, 0).
        return look(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5));
    }

    BlockState client(final BlockPos pos) {
        return mc.level.getBlockState(pos);
    }

    /**
     * This counts every packet of the type that the connection has recorded, not just those sent
     * since the last check.
     */
    long sent(final Class<? extends Packet> type) {
        return mc.player.connection.sentPackets().stream().filter(type::isInstance).count();
    }

    @Override
    public void close() {
        // Null when no schematic was given.
        if (placement != null) {
            DataManager.getSchematicPlacementManager().removeSchematicPlacement(placement);
        }
        // The options are static, so an option a test flips would otherwise carry into the next
        // test.
        FixConfigs.OPTIONS.forEach(option -> ((IConfigResettable) option).resetToDefault());
        Configs.Generic.EASY_PLACE_MODE.setBooleanValue(false);
        // The protocol version and forced settle time are also static and are put back for the
        // same reason.
        PlacementHandler.setEffectiveProtocolVersion(EasyPlaceProtocol.NONE);
        InventorySync.forcedSettleMs = -1;
    }
}

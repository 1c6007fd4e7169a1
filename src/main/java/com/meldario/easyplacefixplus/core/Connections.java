package com.meldario.easyplacefixplus.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Blocks whose per-side connections (fences, panes, walls, redstone wire) follow their neighbours
 * rather than the placement.
 */
@Environment(EnvType.CLIENT)
public final class Connections {
    private Connections() {}

    /**
     * The world holds the wanted block and differs from it only in side connections, which the
     * neighbours decide; a click cannot change them.
     */
    public static boolean onlyConnectionsDiffer(BlockState wanted, BlockState world) {
        if (wanted.isAir() || wanted.equals(world) || !world.is(wanted.getBlock())) return false;
        // The faces of multiface blocks and vines are chosen by placing, so they are no connections.
        if (wanted.getBlock() instanceof MultifaceBlock || wanted.getBlock() instanceof VineBlock) return false;
        for (Property<?> property : wanted.getBlock().getStateDefinition().getProperties()) {
            if (!Controllable.side(property) && !wanted.getValue(property).equals(world.getValue(property))) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Digs out a soil block in the world when the schematic wants a different soil block at the aimed
 * position, working in two phases. run starts the dig and records the position, face and a tick
 * counter in static state. onClientTick then continues digging that position each tick until the
 * block is no longer soil, the world or feature goes away, or the tick limit passes, and clear
 * resets the state. While a position is recorded, run starts nothing new and only reports whether
 * the aim is still on it; digging answers the same question for any position.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Выкапывает грунт, который в мире не совпадает с грунтом схемы, при включённом
 * {@link FixConfigs#EP_REPLACE_SOIL}.
 */
@Environment(EnvType.CLIENT)
public final class SoilDig {
    /** Блоки грунта, которые можно выкопать и заменить другим грунтом по схеме. */
    private static final Set<Block> SOIL = Set.of(
            Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.COARSE_DIRT,
            Blocks.DIRT_PATH, Blocks.ROOTED_DIRT, Blocks.PODZOL, Blocks.MYCELIUM);

    /**
     * onClientTick gives up on the call where the counter passes this value; at 20 client ticks
     * per second that is about four seconds.
     */
    private static final int MAX_TICKS = 80;

    /**
     * Non-null while a dig is in progress; run, onClientTick and digging all check it.
     */
    @Nullable private static BlockPos pos;
    /**
     * Face from the hit that started the dig, reused for every continueDestroyBlock call.
     */
    private static Direction face = Direction.UP;
    private static int ticks;

    private SoilDig() {}

    /**
     * Начинает копать клетку под прицелом, если там грунт не того вида. Возвращает
     * {@code true}, если эта клетка занята копанием.
     */
    public static boolean run() {
        if (!FixConfigs.EP_REPLACE_SOIL.getBooleanValue() || !EasyPlaceModule.isActive()) return false;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        WorldSchematic world = schematicWorld();
        if (mc.player == null || level == null || mc.gameMode == null || world == null) return false;

        BlockHitResult hit = StateRepair.target(mc);
        if (hit == null) return false;
        BlockPos target = hit.getBlockPos();
        // While a dig is in progress, run only reports whether the aim is still on it; aiming
        // elsewhere does not start a second dig.
        if (pos != null) return pos.equals(target);

        BlockState wanted = world.getBlockState(target);
        BlockState state = level.getBlockState(target);
        if (!eligible(wanted, state)) return false;
        // Если состояние чинится без копания, копать не нужно.
        if (Conversions.fix(wanted, state) != null) return false;

        // Stored as an immutable position so the recorded value cannot change through the hit's
        // position object.
        pos = target.immutable();
        face = hit.getDirection();
        ticks = 0;
        EpDebug.say("почва " + EpDebug.at(pos) + ": мир " + EpDebug.name(state)
                + " → схема " + EpDebug.name(wanted) + ", выкапываю");
        // Starts the break through the client game mode; onClientTick continues it on later ticks.
        mc.gameMode.startDestroyBlock(pos, face);
        mc.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        return true;
    }

    /** Каждый тик продолжает копать отмеченную клетку, пока она не освободится или не выйдет время. */
    public static void onClientTick(Minecraft mc) {
        if (pos == null) return;
        // Leaving the world or turning the feature off drops the recorded dig.
        if (mc.level == null || mc.player == null || mc.gameMode == null
                || !EasyPlaceModule.isActive() || !FixConfigs.EP_REPLACE_SOIL.getBooleanValue()) {
            clear();
            return;
        }
        // The dig ends once the block is no longer any soil, for example air after breaking. A
        // change to another soil block keeps the dig going.
        if (!SOIL.contains(mc.level.getBlockState(pos).getBlock())) {
            EpDebug.say("почва " + EpDebug.at(pos) + ": клетка свободна");
            clear();
            return;
        }
        ticks++;
        // The counter reaches 1 on the first tick after the start, so with MAX_TICKS at 80 the dig
        // is abandoned on the 81st tick.
        if (ticks > MAX_TICKS) {
            mc.gameMode.stopDestroyBlock();
            EpDebug.say("почва " + EpDebug.at(pos) + ": не выкопалось за " + MAX_TICKS + " тиков, бросаю");
            clear();
            return;
        }
        mc.gameMode.continueDestroyBlock(pos, face);
        mc.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
    }

    /**
     * True only for the position currently being dug.
     */
    public static boolean digging(BlockPos candidate) {
        return pos != null && pos.equals(candidate);
    }

    /**
     * Drops the dig state; face is left as is because run always sets it before digging.
     */
    public static void clear() {
        pos = null;
        ticks = 0;
    }

    /** Обе стороны — грунт, но разные блоки. */
    static boolean eligible(BlockState wanted, BlockState world) {
        // Example: wanted DIRT with world GRASS_BLOCK is eligible, while wanted DIRT with world
        // DIRT, or wanted STONE, is not.
        return !SOIL.contains(wanted.getBlock())
                ? false
                : SOIL.contains(world.getBlock())
                        && !world.is(wanted.getBlock());
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        // Any runtime or linkage failure while reaching the schematic world counts as no schematic
        // world, so run returns false.
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}

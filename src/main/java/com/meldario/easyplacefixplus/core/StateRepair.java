/*
 * Corrects the schematic cell that Easy Place is aiming at when the world holds a related block in
 * the wrong state. needsFix only reads state, for a given position. run resolves the target with
 * Litematica's own ray trace and screens out unrelated blocks. It also screens out cells still
 * short of items or faces, builds a StateFix plan, and checks for a pending server confirmation
 * and the pacing limit. Only then does it hand the click to StateFixer.run. Each Litematica lookup
 * is wrapped so that a RuntimeException or LinkageError becomes a null target or false, never a
 * crash.
 */
package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.util.EasyPlaceUtils;
import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Правит клетку, где в мире стоит блок не в том состоянии, что в схеме.
 */
@Environment(EnvType.CLIENT)
public final class StateRepair {

    private StateRepair() {}

    /**
     * Есть ли в этой клетке что чинить - ничего не трогая.
     */
    public static boolean needsFix(BlockPos pos) {
        // Nothing is checked while the Easy Place module is inactive.
        if (!EasyPlaceModule.isActive()) return false;
        try {
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = mc.level;
            WorldSchematic schematic = schematicWorld();
            if (level == null || schematic == null) return false;
            BlockState want = schematic.getBlockState(pos);
            BlockState world = level.getBlockState(pos);
            // An air cell in the schematic is never repaired here.
            if (want.isAir()) return false;
            // The same planner as run decides whether a fix exists, so this answer and run's
            // choice agree.
            if (StateFix.plan(level, schematic, pos, want, world) == null) return false;
            // A cell whose earlier click is still awaiting confirmation, within the configured
            // window, is reported as not needing a fix.
            return !AutoPlaceState.isConfirmationPending(pos, world,
                    FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue());
        } catch (RuntimeException | LinkageError e) {
            // Any failure in the lookups counts as nothing to fix.
            return false;
        }
    }

    /**
     * Исправить клетку под прицелом.
     *
     * @return {@code true}, если клик сделан или ждём подтверждения сервера
     */
    public static boolean run() {
        if (!EasyPlaceModule.isActive()) return false;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        WorldSchematic schematic = schematicWorld();
        if (player == null || level == null || schematic == null) return false;
        // Only hits on schematic blocks count; vanilla hits or misses stop the repair.
        BlockHitResult trace = target(mc);
        if (trace == null) return false;

        BlockPos pos = trace.getBlockPos();
        BlockState want = schematic.getBlockState(pos);
        BlockState world = level.getBlockState(pos);
        if (want.isAir()) return false;
        // The plan is attempted only when the world block is the same block, or one of the listed
        // transformations applies: potting, stripping, a conversion or filling a cauldron.
        // Anything else is left to placement.
        if (!world.is(want.getBlock()) && !Potting.needsPlant(want, world)
                && !Stripping.needsStrip(want, world)
                && Conversions.fix(want, world) == null && !StateFix.fillsCauldron(want, world)) return false;

        // Недостающее количество и многогранные блоки сначала доставляются установкой.
        if (countedFirst(want, world)) return false;

        StateFix.Fix plan = StateFix.plan(level, schematic, pos, want, world);
        if (plan == null) return false;

        // While a confirmation is pending this returns true, as the javadoc promises, without
        // clicking again.
        if (AutoPlaceState.isConfirmationPending(pos, world,
                FixConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            EpDebug.say("починка '" + plan.id() + "' " + EpDebug.at(pos) + ": жду подтверждения сервером");
            return true;
        }
        // A click that pacing forbids returns false, and Pacing.mark is not called.
        if (Pacing.tooSoon()) {
            EpDebug.say("починка '" + plan.id() + "' " + EpDebug.at(pos) + ": темп («Блоков в секунду»)");
            return false;
        }
        EpDebug.say("починка '" + plan.id() + "' " + EpDebug.at(pos)
                + ": мир " + EpDebug.name(world) + " → схема " + EpDebug.name(want));
        // The traced face is the fallback face for StateFixer when the plan and shape trace give
        // none.
        boolean done = StateFixer.run(mc, player, pos, want, world, trace.getDirection());
        // The pace is only stamped when the click was consumed, so failed attempts do not use up
        // the rate.
        if (done) Pacing.mark();
        return done;
    }

    /**
     * With a count property, this returns true while the world has fewer than the schematic. For
     * example, 2 of 4 gives true, and repair waits. Multiface blocks are deferred only when they
     * have no count property.
     */
    private static boolean countedFirst(BlockState want, BlockState world) {
        IntegerProperty count = BlockFamilies.countProperty(want);
        if (count != null) {
            return BlockFamilies.count(world, count) < BlockFamilies.count(want, count);
        }
        return BlockFamilies.isMultiface(want);
    }

    /** Клетка схемы под прицелом, как её выбирает Easy Place. */
    @Nullable
    static BlockHitResult target(Minecraft mc) {
        try {
            double range = EasyPlaceUtils.getValidBlockRange(mc);
            // The EASY_PLACE_FIRST option chooses between Litematica's generic trace and the
            // furthest schematic trace before a vanilla block, matching how Easy Place picks its
            // cell.
            RayTraceUtils.RayTraceWrapper wrapper = Configs.Generic.EASY_PLACE_FIRST.getBooleanValue()
                    ? RayTraceUtils.getGenericTrace(mc.level, mc.player, range)
                    : RayTraceUtils.getFurthestSchematicWorldTraceBeforeVanilla(mc.level, mc.player, range);
            // A null wrapper or any hit type other than a schematic block gives no target.
            if (wrapper == null || wrapper.getHitType() != RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK)
                return null;
            return wrapper.getBlockHitResult();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Like StateFixer's lookup, but typed as WorldSchematic for schematic access.
     */
    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}

package com.meldario.easyplacefixplus.core;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Lets a plain right click on a container ({@link FixConfigs#EP_OPEN_CONTAINERS}) open it instead
 * of easy place acting. Once a click passes, the pass holds while the use key stays down, so a
 * held key does not turn into placing when the aim slides off the container.
 */
@Environment(EnvType.CLIENT)
public final class ContainerClick {
    /** Set by a passing click while the use key is down; released by the tick. */
    private static boolean latched;
    @Nullable private static ClientLevel lastLevel;

    private ContainerClick() {}

    /** For the block under the crosshair. */
    public static boolean shouldPass() {
        HitResult aimed = Minecraft.getInstance().hitResult;
        return decide(aimed instanceof BlockHitResult hit && aimed.getType() == HitResult.Type.BLOCK ? hit : null);
    }

    /** For the given hit. */
    public static boolean shouldPass(BlockHitResult hit) {
        return decide(hit.getType() == HitResult.Type.BLOCK ? hit : null);
    }

    /** Releases the latch once the use key is up, the option or module is off, or the level changed. */
    public static void onClientTick(Minecraft mc) {
        if (latched && (!enabled() || mc.level != lastLevel || !useKeyDown(mc))) {
            latched = false;
        }
        lastLevel = mc.level;
    }

    private static boolean decide(@Nullable BlockHitResult hit) {
        if (!enabled()) return false;
        if (latched) return true;
        Minecraft mc = Minecraft.getInstance();
        // A sneaking click places against the container, as in vanilla.
        if (hit == null || mc.level == null || mc.player == null || mc.player.isShiftKeyDown()) return false;
        BlockPos pos = hit.getBlockPos();
        if (!Interactive.opensScreen(mc.level, pos, mc.level.getBlockState(pos))) return false;
        if (useKeyDown(mc)) {
            latched = true;
            lastLevel = mc.level;
            EpDebug.say("контейнер " + EpDebug.at(pos) + ": клик открывает его, Easy Place в стороне");
        }
        return true;
    }

    private static boolean enabled() {
        return FixConfigs.EP_OPEN_CONTAINERS.getBooleanValue() && EasyPlaceModule.isActive();
    }

    private static boolean useKeyDown(Minecraft mc) {
        return mc.options != null && mc.options.keyUse.isDown();
    }
}

package com.meldario.easyplacefixplus.core;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Optional bridge to the LayerList mod, asking whether its HUD hides the ghost at a position.
 * Resolved reflectively once; every failure mode reads as "not hidden".
 */
@Environment(EnvType.CLIENT)
public final class HudGhosts {
    private static final String MOD_ID = "layerlist";
    private static final String BRIDGE = "com.meldario.layerlist.compat.EasyPlaceBridge";

    /** ghostHidden(BlockPos) -> boolean, or null when the integration is not installed. */
    @Nullable
    private static final Method HIDDEN = resolve();

    private HudGhosts() {
    }

    @Nullable
    private static Method resolve() {
        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) return null;

        try {
            // The bridge class is only looked up when the mod is loaded; a missing class or method
            // leaves HIDDEN null for the whole session.
            return Class.forName(BRIDGE).getMethod("ghostHidden", BlockPos.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /** Whether the HUD currently hides the ghost at {@code pos} - false whenever unsure. */
    public static boolean hidden(BlockPos pos) {
        if (HIDDEN == null) return false;

        try {
            // A null or non-Boolean result reads as not hidden.
            return Boolean.TRUE.equals(HIDDEN.invoke(null, pos));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
        }

        return false;
    }
}

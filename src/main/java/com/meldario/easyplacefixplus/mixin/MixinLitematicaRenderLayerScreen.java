/*
 * Adds the same addon tab button to Litematica's Render Layers screen once its initGui has run.
 * Clicking it opens this mod's config screen, with the Litematica parent key and the current
 * screen as parent. The button's position comes from a shared static id order in which this mod is
 * last. With require = 0, the hook is skipped if the method cannot be found.
 */
package com.meldario.easyplacefixplus.mixin;

import com.meldario.easyplacefixplus.config.FixSettings;
import com.meldario.easyplacefixplus.config.GuiFixConfigs;
import com.meldario.easyplacefixplus.shaded.ui.LitematicaSlots;
import com.meldario.easyplacefixplus.shaded.ui.Strings;

import fi.dy.masa.litematica.gui.GuiRenderLayer;
import fi.dy.masa.malilib.gui.GuiBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds EasyPlace Fix Plus as an addon tab button to Litematica's Render Layers screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(GuiRenderLayer.class)
public abstract class MixinLitematicaRenderLayerScreen {

    /** Order of the addon tab buttons; this mod's button takes its slot among them. */
    private static final String[] SLOT_ORDER = {
        "layerlist",
        "zonefocus",
        "ghostalpha",
        "easyplacefixplus"};

    /**
     * TAIL runs after initGui has built the screen's own widgets, so the added button comes after
     * them.
     */
    @Inject(method = "initGui", at = @At("TAIL"), require = 0)
    private void easyplacefixplus$addModButton(CallbackInfo ci) {
        // The cast goes through Object because the mixin class does not extend GuiBase. At
        // runtime, this is the GuiRenderLayer screen.
        GuiBase screen = (GuiBase) (Object) this;
        // The button label comes from the translation key, and clicking passes screen as the
        // parent of the opened config screen.
        screen.addButton(LitematicaSlots.addonTabButton(screen,
                        Strings.plain("easyplacefixplus.gui.litematica_button"),
                        FixSettings.ICON, LitematicaSlots.hasAllTab(screen), SLOT_ORDER, "easyplacefixplus"),
                (b, mouseButton) -> GuiFixConfigs.open(screen, "easyplacefixplus.gui.parent.litematica"));
    }
}

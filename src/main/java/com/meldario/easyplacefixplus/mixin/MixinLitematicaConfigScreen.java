/*
 * When Litematica's Configs screen finishes initGui, adds a tab button that opens this mod's
 * config screen with the Litematica parent key. The button's place among addon tabs comes from a
 * fixed list of tab ids, with this mod's id last. With require = 0, the hook is skipped if initGui
 * cannot be found.
 */
package com.meldario.easyplacefixplus.mixin;

import com.meldario.easyplacefixplus.config.FixSettings;
import com.meldario.easyplacefixplus.config.GuiFixConfigs;
import com.meldario.easyplacefixplus.shaded.ui.LitematicaSlots;
import com.meldario.easyplacefixplus.shaded.ui.Strings;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.malilib.gui.GuiBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds EasyPlace Fix Plus as an addon tab button to Litematica's Configs screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(GuiConfigs.class)
public abstract class MixinLitematicaConfigScreen {

    // Order of the addon tab buttons; this mod's button takes its slot among them.
    @Inject(method = "initGui", at = @At("TAIL"), require = 0)
    private void easyplacefixplus$addModButton(CallbackInfo ci) {
        // The same id order is used on the Render Layers screen, so the button keeps its position
        // across both screens.
        String[] slotOrder = {
            "layerlist",
            "zonefocus",
            "ghostalpha",
            "easyplacefixplus"};
        // The cast goes through Object because the mixin class does not itself extend GuiBase. At
        // runtime, this is the GuiConfigs screen.
        GuiBase screen = (GuiBase) (Object) this;
        // hasAllTab receives the mixin instance, which at runtime is the same object as screen.
        // Clicking passes screen as the parent of the opened config screen.
        screen.addButton(LitematicaSlots.addonTabButton(screen,
                        Strings.plain("easyplacefixplus.gui.litematica_button"),
                        FixSettings.ICON, LitematicaSlots.hasAllTab(this), slotOrder, "easyplacefixplus"),
                (b, mouseButton) -> GuiFixConfigs.open(screen, "easyplacefixplus.gui.parent.litematica"));
    }
}

/*
 * Connects Mod Menu to this mod's settings screen.
 */
package com.meldario.easyplacefixplus.compat;

import com.meldario.easyplacefixplus.config.GuiFixConfigs;
import com.meldario.easyplacefixplus.shaded.ui.Nav;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuImpl implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Runs each time Mod Menu opens the screen. It clears Nav and passes on Mod Menu's parent
        // screen.
        return parent -> {
            Nav.clear();

            return GuiFixConfigs.create(parent, "easyplacefixplus.gui.parent.modmenu");
        };
    }
}

// Stand-in for the host (Mod Menu): the mod list; a click on a row opens that mod's config screen over the list.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class ModsScreen extends Screen {
    private static final int ROW_TOP = 30;
    private static final int ROW_HEIGHT = 24;

    /** One config screen factory per `modmenu` entrypoint, in class path order. */
    private final List<ConfigScreenFactory<?>> factories = FabricLoader.getInstance()
            .getEntrypoints("modmenu", ModMenuApi.class).stream()
            .<ConfigScreenFactory<?>>map(ModMenuApi::getModConfigScreenFactory).toList();

    /** Opens the config screen of the row's mod with this list as its parent. */
    public void openConfigScreen(final int row) {
        Minecraft.getInstance().gui.setScreen(this.factories.get(row).create(this));
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        final int row = ((int) event.y() - ROW_TOP) / ROW_HEIGHT;
        if (event.y() < ROW_TOP || row >= this.factories.size()) {
            return false;
        }
        this.openConfigScreen(row);
        return true;
    }
}

package com.meldario.easyplacefixplus.config;

import com.meldario.easyplacefixplus.shaded.ui.Nav;
import com.meldario.easyplacefixplus.shaded.ui.SettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * The EasyPlaceFixPlus settings window. Instances are opened through {@link Nav#open}; the
 * content itself lives in {@link FixSettings}.
 */
@Environment(EnvType.CLIENT)
public class GuiFixConfigs extends SettingsScreen
{
    private GuiFixConfigs()
    {
        super(FixSettings.getInstance());
    }

    /** A detached instance; {@code backLabelKey} labels the back button. */
    public static GuiFixConfigs create(@Nullable Screen parent, @Nullable String backLabelKey)
    {
        // Each call makes a fresh screen over the same settings model, so two open screens edit
        // the same values.
        GuiFixConfigs screen = new GuiFixConfigs();
        screen.setParent(parent);
        screen.backLabel(backLabelKey);

        return screen;
    }

    public static void open(@Nullable Screen parent, @Nullable String backLabelKey)
    {
        // The parent goes both to the screen and to the navigator, which decides where closing
        // returns to.
        Nav.open(create(parent, backLabelKey), parent);
    }
}

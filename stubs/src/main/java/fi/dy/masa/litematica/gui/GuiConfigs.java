// Stand-in for the host (Litematica): Litematica's Configs screen with its row of tab buttons.
package fi.dy.masa.litematica.gui;

import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.gui.interfaces.IConfigGuiAllTab;

public class GuiConfigs extends GuiBase implements IConfigGuiAllTab {
    public enum ConfigGuiTab {
        ALL("All"),
        GENERIC("Generic"),
        RENDER_LAYERS("Render Layers");

        private final String displayName;

        ConfigGuiTab(final String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return this.displayName;
        }
    }

    public GuiConfigs() {
        this.title = "Litematica";
    }

    /** This screen shows the ALL tab. */
    @Override
    public boolean useAllTab() {
        return true;
    }

    @Override
    public void initGui() {
        super.initGui();
        addTabButtons(this, this.useAllTab());
    }

    /** The tab row: one fitted button per tab from x = 10 at y = 26, 2 apart; a tab opens its screen over this one. */
    static void addTabButtons(final GuiBase screen, final boolean withAllTab) {
        int x = 10;
        for (final ConfigGuiTab tab : ConfigGuiTab.values()) {
            if (tab == ConfigGuiTab.ALL && !withAllTab) {
                continue;
            }
            final ButtonGeneric button = new ButtonGeneric(x, 26, -1, 20, tab.getDisplayName());
            screen.addButton(button, (b, mouseButton) -> openGui((tab == ConfigGuiTab.RENDER_LAYERS
                    ? new GuiRenderLayer() : new GuiConfigs()).setParent(screen)));
            x += button.getWidth() + 2;
        }
    }
}

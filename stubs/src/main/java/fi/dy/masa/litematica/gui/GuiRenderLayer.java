// Stand-in for the host (Litematica): the Render Layers screen: the config tab row and the layer mode button.
package fi.dy.masa.litematica.gui;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.util.SchematicWorldRefresher;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.util.LayerMode;
import fi.dy.masa.malilib.util.position.LayerRange;

public class GuiRenderLayer extends GuiBase {
    public GuiRenderLayer() {
        this.title = "Litematica: Render Layers";
    }

    @Override
    public void initGui() {
        super.initGui();
        GuiConfigs.addTabButtons(this, false);
        final LayerRange range = DataManager.getRenderLayerRange();
        this.addButton(new ButtonGeneric(10, 80, -1, 20, "Layer mode: " + range.getLayerMode()), (b, mouseButton) -> {
            final LayerMode[] modes = LayerMode.values();
            range.setLayerMode(modes[(range.getLayerMode().ordinal() + 1) % modes.length]);
            SchematicWorldRefresher.INSTANCE.updateAll();
            this.initGui();
        });
    }
}

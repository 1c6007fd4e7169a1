// Stand-in for the host (malilib): a mod entry of the config screen registry.
package fi.dy.masa.malilib.util.data;

import fi.dy.masa.malilib.gui.GuiBase;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public record ModInfo(String modId, String modName, @Nullable Supplier<GuiBase> configScreenSupplier) {
}

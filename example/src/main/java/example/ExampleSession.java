package example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.ClientDriver;

/**
 * The README's example session: joins a world, binds the toggleFix hotkey to Ctrl+K (as the settings
 * screen would), presses it, ticks, and prints the settings file the hotkey saved.
 */
public final class ExampleSession implements Runnable {
    @Override
    public void run() {
        ClientDriver.joinWorld();
        FixConfigs.TOGGLE_FIX.getKeybind().setValueFromString("LEFT_CONTROL,K");
        ClientDriver.pressKeys("LEFT_CONTROL,K");
        ClientDriver.tick(20);
        final Path file = FabricLoader.getInstance().getConfigDir().resolve("easyplacefixplus.json");
        try {
            System.out.println(file + ":\n" + Files.readString(file));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

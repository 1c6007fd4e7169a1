/*
 * Launches the client in a separate JVM with EPF_SHOTS set and a config whose UI style is 1, then
 * judges only what that process leaves behind: its exit code and merged log, three PNG
 * screenshots, and the saved UI style. The child runs UntilStopped, whose printed tick count shows
 * whether the client stopped on its own.
 */
package com.meldario.easyplacefixplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.ClientDriver;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client started as the README starts it, with EPF_SHOTS=1, in a process of its own. */
class DevScreenshotsTest {
    /** The session: the client just runs until something stops it. */
    public static final class UntilStopped implements Runnable {
        /**
         * Ticks the client one step at a time while it is running. The 1000-tick cap ends the loop
         * even if nothing stops the client, and the printed count is what the assertions match.
         */
        @Override
        public void run() {
            int ticks = 0;
            while (Minecraft.getInstance().isRunning() && ticks < 1000) {
                ClientDriver.tick(1);
                ticks++;
            }
            System.out.println("stopped after " + ticks + " ticks");
        }
    }

    @Test
    void shootsEveryStyleRestoresTheStyleAndStopsTheClient(@TempDir final Path dir) throws IOException, InterruptedException {
        final Path config = Files.createDirectories(dir.resolve("config"));
        Files.writeString(config.resolve("easyplacefixplus.json"), "{\"Options\": {\"uiStyle\": 1}, \"settings_revision\": 2}");
        // Copies this JVM's -javaagent argument so the child is instrumented the same way;
        // orElseThrow fails when no agent is present.
        final String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        // Uses the same java binary and class path, with the temporary directory as the working
        // directory, so the screenshots folder listed below lands inside it.
        final ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dloader.configDir=" + config, "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", UntilStopped.class.getName()).directory(dir.toFile()).redirectErrorStream(true);
        builder.environment().put("EPF_SHOTS", "1");
        final Process process = builder.start();
        // Reads the merged output to its end before waitFor, so the child cannot stall on a full
        // pipe while this thread waits.
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertEquals(0, process.waitFor(), out);
        // A count of 200, not the 1000 cap, shows that the client stopped itself.
        assertTrue(out.contains("stopped after 200 ticks"), out);
        for (final String style : new String[] {"settings-aell", "settings-vanilla", "settings-vanillaplus"}) {
            assertTrue(out.contains("screenshot: " + style), out);
        }
        try (Stream<Path> shots = Files.list(dir.resolve("screenshots"))) {
            assertEquals(3, shots.filter(file -> file.toString().endsWith(".png")).count());
        }
        // The file is read after the child has exited. A value of 1 shows the style was put back
        // after the shots cycled through the styles.
        assertEquals(1, JsonParser.parseString(Files.readString(config.resolve("easyplacefixplus.json"))).getAsJsonObject()
                .getAsJsonObject("Options").get("uiStyle").getAsInt());
    }
}

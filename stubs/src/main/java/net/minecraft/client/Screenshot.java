// Stand-in for the host (Minecraft): screenshots; the stand-in has no frame buffer, so a shot is a blank PNG.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public final class Screenshot {
    /** The window size in real pixels. */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private Screenshot() {
    }

    /** Writes a blank PNG named after the time into {@code screenshots/} of the game folder. */
    public static void grab(final Minecraft minecraft, final boolean silent) {
        final File folder = new File(minecraft.gameDirectory, "screenshots");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new UncheckedIOException(new IOException("cannot create " + folder));
        }
        final String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(folder, stamp + ".png");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, stamp + "_" + i + ".png");
        }
        try {
            ImageIO.write(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB), "png", file);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!silent) {
            // Minecraft reports the saved shot in chat, while this stub prints to stdout.
            System.out.println("Saved screenshot as " + file.getName());
        }
    }
}

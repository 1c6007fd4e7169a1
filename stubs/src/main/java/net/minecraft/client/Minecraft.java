// Stand-in for the host (Minecraft): the client: world, player, screens, and one tick at a time.
package net.minecraft.client;

import java.io.File;

import fi.dy.masa.malilib.config.ConfigManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    /** The run folder; screenshots go to its {@code screenshots/}. */
    public final File gameDirectory = new File(System.getProperty("user.dir"));
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public MultiPlayerGameMode gameMode;
    /** What the crosshair points at, or null. */
    @Nullable public HitResult hitResult;
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final Thread thread = Thread.currentThread();
    private volatile boolean running = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs one client tick: the player moves and reports its rotation, then END_CLIENT_TICK. */
    public void tick() {
        if (player != null) {
            player.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** The stand-in has no integrated server: the client always plays on a remote one. */
    public boolean isLocalServer() {
        return false;
    }

    /** The entity the view follows: the stand-in's camera always follows the player. */
    @Nullable
    public Entity getCameraEntity() {
        return player;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** Stops the client; malilib saves every registered config handler on the way out. */
    public void stop() {
        running = false;
        ConfigManager.getInstance().saveAllConfigs();
    }

    public boolean isRunning() {
        return running;
    }
}

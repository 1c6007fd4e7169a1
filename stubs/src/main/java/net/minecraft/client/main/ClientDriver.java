// Stand-in for the host (Minecraft): what a session (the README's example, the tests) uses to drive the
// client as a player would.
package net.minecraft.client.main;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.util.KeyCodes;
import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.util.EasyPlaceUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.server.StandInServer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ClientDriver {
    /** Where the mouse is, in GUI pixels. */
    private static double mouseX;
    private static double mouseY;

    private ClientDriver() {
    }

    /** The running client; started once (entrypoints included) when no session started it yet. */
    public static synchronized Minecraft client() {
        return Minecraft.getInstance() != null ? Minecraft.getInstance() : Main.start();
    }

    /** Joins a fresh, empty world: a new level, connection, player and game mode. */
    public static Minecraft joinWorld() {
        final Minecraft client = client();
        final ClientPacketListener connection = new ClientPacketListener(client);
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, connection);
        client.gameMode = new MultiPlayerGameMode(client, connection);
        connection.connect(new StandInServer(client.player, client.level));
        return client;
    }

    /** The server of the joined world. */
    public static StandInServer server() {
        return client().getConnection().getServer();
    }

    /** Turns the player's look to the point (the server learns it from the next tick's movement packet). */
    public static void lookAt(final Vec3 point) {
        final LocalPlayer player = client().player;
        final Vec3 d = point.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Holds or releases the sneak key (sent with the next tick). */
    public static void sneak(final boolean down) {
        final LocalPlayer player = client().player;
        final Input keys = player.input.keyPresses;
        player.input.keyPresses = new Input(keys.forward(), keys.backward(), keys.left(), keys.right(), keys.jump(), down, keys.sprint());
        player.setShiftKeyDown(down);
    }

    /**
     * One press of the use key on what the crosshair points at: with Litematica's easy place mode
     * on, its handler acts first (PASS lets the vanilla use go on); the vanilla use is a use on the
     * block hit, then a use of the item itself, hand after hand, until one acts.
     */
    public static InteractionResult use() {
        final Minecraft mc = pick();
        mc.options.keyUse.setDown(true);
        try {
            return useOnce(mc);
        } finally {
            mc.options.keyUse.setDown(false);
        }
    }

    private static InteractionResult useOnce(final Minecraft mc) {
        if (Configs.Generic.EASY_PLACE_MODE.getBooleanValue()) {
            final InteractionResult result = EasyPlaceUtils.handleEasyPlace(mc);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        // Entity hits are not used here, unlike Minecraft, whose use key also interacts with the
        // entity under the crosshair.
        for (final InteractionHand hand : InteractionHand.values()) {
            if (mc.hitResult instanceof final BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                final InteractionResult result = mc.gameMode.useItemOn(mc.player, hand, hit);
                if (result.consumesAction()) {
                    mc.player.swing(hand, SwingAnimation.DEFAULT, false);
                    return result;
                }
                if (result == InteractionResult.FAIL) {
                    return result;
                }
            }
            if (!mc.player.getItemInHand(hand).isEmpty() && mc.gameMode.useItem(mc.player, hand).consumesAction()) {
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * The attack key on the block under the crosshair: pressed (start destroying), held for the
     * ticks (continue destroying on whatever block the crosshair is on, then the tick), released.
     */
    public static void attack(final int heldTicks) {
        Minecraft mc = pick();
        mc.options.keyAttack.setDown(true);
        if (mc.hitResult instanceof final BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            mc.gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
        }
        for (int i = 0; i < heldTicks; i++) {
            mc = pick();
            if (mc.hitResult instanceof final BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                mc.gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection());
            }
            tick(1);
        }
        mc.options.keyAttack.setDown(false);
        mc.gameMode.stopDestroyBlock();
    }

    /** What the crosshair points at: the first block along the look within reach (the client does this every frame). */
    private static Minecraft pick() {
        final Minecraft mc = client();
        if (mc.player != null && mc.level != null) {
            final Vec3 eye = mc.player.getEyePosition(1.0F);
            final Vec3 end = eye.add(mc.player.getViewVector(1.0F).scale(mc.player.blockInteractionRange()));
            // Only blocks are picked here, unlike Minecraft, whose pick also finds entities within
            // reach.
            mc.hitResult = mc.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        }
        return mc;
    }

    /**
     * Presses a key chord given as malilib stores it ("LEFT_CONTROL,K"): the keys go down in order,
     * then up in reverse order.
     */
    public static void pressKeys(final String chord) {
        final String[] names = chord.split(",");
        for (final String name : names) {
            key(KeyCodes.getKeyCodeFromName(name), true);
        }
        for (int i = names.length - 1; i >= 0; i--) {
            key(KeyCodes.getKeyCodeFromName(names[i]), false);
        }
    }

    /**
     * One key event; like the client's keyboard handler, it goes to malilib's input handler first,
     * then (a key going down that malilib did not consume) to the open screen. @return true when consumed
     */
    public static boolean key(final int keyCode, final boolean down) {
        if (InputEventHandler.getInputManager().onKeyInput(keyCode, down)) {
            return true;
        }
        final Screen screen = client().gui.getScreen();
        return down && screen != null && screen.keyPressed(new KeyEvent(keyCode));
    }

    /** Types the text into the open screen, one character event per character. */
    public static void type(final String text) {
        final Screen screen = client().gui.getScreen();
        if (screen != null) {
            text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
        }
    }

    /** Opens the screen (null closes the open one), as the game does. */
    public static void openScreen(@Nullable final Screen screen) {
        client().gui.setScreen(screen);
    }

    /** The open screen, or null. */
    @Nullable
    public static Screen screen() {
        return client().gui.getScreen();
    }

    /** Resizes the window (in scaled GUI pixels); the open screen lays itself out again. */
    public static void resize(final int width, final int height) {
        client().gui.resize(width, height);
    }

    /** A mouse button (1 left, 3 right) goes down at x, y on the open screen. @return true when consumed */
    public static boolean mouseDown(final double x, final double y, final int button) {
        final Screen screen = frame(x, y);
        return screen != null && screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    /** The mouse moves to x, y with the button held. */
    public static boolean mouseDrag(final double x, final double y, final int button) {
        final double dx = x - mouseX;
        final double dy = y - mouseY;
        final Screen screen = frame(x, y);
        return screen != null && screen.mouseDragged(new MouseButtonEvent(x, y, button), dx, dy);
    }

    public static boolean mouseUp(final double x, final double y, final int button) {
        final Screen screen = frame(x, y);
        return screen != null && screen.mouseReleased(new MouseButtonEvent(x, y, button));
    }

    /** A click: the button goes down and up at x, y. */
    public static void click(final double x, final double y, final int button) {
        mouseDown(x, y, button);
        mouseUp(x, y, button);
    }

    /** The mouse moves to x, y and a frame is drawn, as the client draws between input events; @return the open screen */
    @Nullable
    private static Screen frame(final double x, final double y) {
        mouseX = x;
        mouseY = y;
        client().gui.render((int) x, (int) y);
        return client().gui.getScreen();
    }

    /** Runs client ticks; each stands for 50 ms of the clock, and starts with the server's answers that are due. */
    public static void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            Util.skipMillis(50);
            final Minecraft mc = client();
            if (mc.getConnection() != null && mc.getConnection().getServer() != null) {
                mc.getConnection().getServer().tick();
            }
            mc.tick();
            frame(mouseX, mouseY);
        }
    }
}

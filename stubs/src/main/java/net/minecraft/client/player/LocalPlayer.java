// Stand-in for the host (Minecraft): the client's own player: reports its rotation to the server and
// shows messages in the client's chat and action bar.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public ClientInput input = new ClientInput();
    /** The rotation last sent to the server. */
    private float yRotLast;
    private float xRotLast;
    private boolean creative;
    /** The keys last sent to the server. */
    private Input lastSentInput = Input.EMPTY;

    public LocalPlayer(final ClientLevel level, final ClientPacketListener connection) {
        super(level);
        this.connection = connection;
    }

    @Override
    public boolean isCreative() {
        return creative;
    }

    public void setCreative(final boolean creative) {
        this.creative = creative;
    }

    @Override
    public void tick() {
        super.tick();
        if (!input.keyPresses.equals(lastSentInput)) {
            connection.send(new ServerboundPlayerInputPacket(input.keyPresses));
            lastSentInput = input.keyPresses;
        }
        sendPosition();
    }

    /** Sends the rotation on a movement packet when it differs from the one last sent. */
    private void sendPosition() {
        final float yRot = getYRot();
        final float xRot = getXRot();
        if (yRot != yRotLast || xRot != xRotLast) {
            // Minecraft also sends the position and resends at least every 20 ticks; here only a
            // rotation change is sent.
            connection.send(new ServerboundMovePlayerPacket.Rot(yRot, xRot, onGround(), horizontalCollision));
            yRotLast = yRot;
            xRotLast = xRot;
        }
    }

    /** A message in the chat. */
    public void sendSystemMessage(final Component message) {
        Minecraft.getInstance().gui.hud.addChatMessage(message);
    }

    /** A message in the action bar. */
    public void sendOverlayMessage(final Component message) {
        Minecraft.getInstance().gui.hud.setOverlayMessage(message, false);
    }
}

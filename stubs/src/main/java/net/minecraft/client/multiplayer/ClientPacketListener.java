// Stand-in for the host (Minecraft): the client's connection: records sent packets and applies received ones.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.server.StandInServer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final List<Packet> sent = new ArrayList<>();
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
    @Nullable private ClientboundOpenSignEditorPacket openSignEditor;
    @Nullable private StandInServer server;

    public ClientPacketListener(final Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void send(final Packet packet) {
        // Handed straight to the server object here; Minecraft sends it over its network
        // connection instead.
        sent.add(packet);
        if (server != null) {
            server.receive(packet);
        }
    }

    /** The server this connection reaches (the stand-in's own). */
    public void connect(final StandInServer server) {
        this.server = server;
    }

    @Nullable
    public StandInServer getServer() {
        return server;
    }

    /** Every packet sent so far, oldest first. */
    public List<Packet> sentPackets() {
        return sent;
    }

    @Nullable
    public PlayerInfo getPlayerInfo(final UUID profileId) {
        // Nothing is ever put in this map, so this always returns null; Minecraft fills it from
        // player info updates.
        return playerInfos.get(profileId);
    }

    /** One slot of a menu changed; only the player's own inventory menu is kept client-side. */
    public void handleContainerSetSlot(final ClientboundContainerSetSlotPacket packet) {
        final LocalPlayer player = minecraft.player;
        if (player != null && packet.getContainerId() == player.inventoryMenu.containerId) {
            setMenuSlot(player, packet.getSlot(), packet.getItem());
        }
    }

    /** Every slot of a menu, by menu slot index. */
    public void handleContainerContent(final ClientboundContainerSetContentPacket packet) {
        final LocalPlayer player = minecraft.player;
        if (player != null && packet.containerId() == player.inventoryMenu.containerId) {
            final List<ItemStack> items = packet.items();
            for (int slot = 0; slot < items.size(); slot++) {
                setMenuSlot(player, slot, items.get(slot));
            }
        }
    }

    /** A slot of the player's inventory, by inventory index. */
    public void handleSetPlayerInventory(final ClientboundSetPlayerInventoryPacket packet) {
        final LocalPlayer player = minecraft.player;
        if (player != null) {
            player.getInventory().setItem(packet.slot(), packet.contents());
        }
    }

    /** The server asks for a sign's text: the editor is kept as open (the stand-in has no edit screen). */
    public void handleOpenSignEditor(final ClientboundOpenSignEditorPacket packet) {
        openSignEditor = packet;
    }

    @Nullable
    public ClientboundOpenSignEditorPacket getOpenSignEditor() {
        return openSignEditor;
    }

    /**
     * Inventory menu slots to inventory indices: 5-8 armour (head first) are 39-36, 9-35 the main
     * inventory, 36-44 the hotbar 0-8, 45 the offhand 40; 0-4 (crafting) are not kept.
     */
    private static void setMenuSlot(final LocalPlayer player, final int slot, final ItemStack stack) {
        final int index;
        if (slot >= 5 && slot <= 8) {
            index = 44 - slot;
        } else if (slot >= 9 && slot <= 35) {
            index = slot;
        } else if (slot >= 36 && slot <= 44) {
            index = slot - 36;
        } else if (slot == 45) {
            index = 40;
        } else {
            return;
        }
        player.getInventory().setItem(index, stack);
    }
}

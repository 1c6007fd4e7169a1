// Stand-in for the host (Minecraft): the local player's movement input (keys held this tick).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses = new Input(false, false, false, false, false, false, false);
}

// Stand-in for the host (Minecraft): client options, here the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1);
    /**
     * Only attack and use here.
     */
    public final KeyMapping[] keyMappings = {keyAttack, keyUse};
}

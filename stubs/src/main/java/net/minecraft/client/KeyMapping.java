// Stand-in for the host (Minecraft): a vanilla key mapping (name and bound key).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.jetbrains.annotations.Nullable;

public class KeyMapping {
    private final String name;
    @Nullable private InputConstants.Key key;
    private boolean isDown;

    public KeyMapping(final String name, final InputConstants.Type type, final int code) {
        this.name = name;
        this.key = type.getOrCreate(code);
    }

    public String getName() {
        return name;
    }

    public boolean isUnbound() {
        return key == null;
    }

    /** The bound key's name as written to the options file; empty when unbound. */
    public String saveString() {
        return key == null ? "" : key.getName();
    }

    /** Whether the key is held now. */
    public boolean isDown() {
        return isDown;
    }

    public void setDown(final boolean down) {
        this.isDown = down;
    }
}

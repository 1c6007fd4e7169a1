// Stand-in for the host (Minecraft): a sound event, named by its id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvent {
    private final Identifier location;

    public SoundEvent(final Identifier location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}

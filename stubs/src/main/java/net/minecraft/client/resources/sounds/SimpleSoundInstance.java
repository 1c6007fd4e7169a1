// Stand-in for the host (Minecraft): a sound to play, with volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
    /** A UI sound at full volume. */
    public static SimpleSoundInstance forUI(final SoundEvent sound, final float pitch) {
        // Minecraft uses volume 0.25 here.
        return forUI(sound, pitch, 1.0F);
    }

    public static SimpleSoundInstance forUI(final SoundEvent sound, final float pitch, final float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}

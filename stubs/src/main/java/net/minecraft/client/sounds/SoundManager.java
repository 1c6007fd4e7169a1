// Stand-in for the host (Minecraft): the sound manager; the stand-in has no audio, so nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(final SimpleSoundInstance sound) {
    }
}

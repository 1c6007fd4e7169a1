// Stand-in for the host (Minecraft): the sound events the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");
    public static final SoundEvent UI_TOAST_IN = register("ui.toast.in");
    public static final SoundEvent UI_TOAST_OUT = register("ui.toast.out");

    private SoundEvents() {
    }

    private static SoundEvent register(final String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}

// Stand-in for the host (Minecraft): the player profile (owner) stored on a head item.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id) {
}

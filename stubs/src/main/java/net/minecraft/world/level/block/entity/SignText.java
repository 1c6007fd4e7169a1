// Stand-in for the host (Minecraft): the four lines on one side of a sign (unchanging; set makes a copy).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Colour and glowing text are not kept, unlike Minecraft.
 */
public final class SignText {
    public static final int LINES = 4;

    private final List<Component> messages;

    public SignText() {
        this(Collections.nCopies(LINES, Component.empty()));
    }

    private SignText(final List<Component> messages) {
        this.messages = List.copyOf(messages);
    }

    /** The lines; the filtered view is the same text here. */
    public List<Component> getMessages(final boolean filtered) {
        return messages;
    }

    public SignText setMessage(final int line, final Component message) {
        final List<Component> changed = new ArrayList<>(messages);
        changed.set(line, message);
        return new SignText(changed);
    }
}

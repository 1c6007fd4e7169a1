// Stand-in for the host (Minecraft): a text component (literal or translated, with appended parts).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(final String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(final String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(final String key, final Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: translated, arguments filled in, appended parts added. */
    String getString();

    MutableComponent copy();
}

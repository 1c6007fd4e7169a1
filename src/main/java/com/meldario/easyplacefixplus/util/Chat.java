package com.meldario.easyplacefixplus.util;

import com.meldario.easyplacefixplus.config.FixConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * The one place mod chat messages are built, so they all carry the same brand — a {@code »} prefix
 * and mixed dim/coloured text. Messages are gated on {@link FixConfigs#CHAT_MESSAGES}.
 */
@Environment(EnvType.CLIENT)
public final class Chat {
    public static final int BRAND = 0x7AA8F5; // the »  prefix
    public static final int OK = 0x4ADE80;    // success / enabled
    public static final int TEXT = 0xE8E8EC;  // primary message body
    public static final int DIM = 0x9A9AA6;   // secondary text
    public static final int WARN = 0xE0902E;  // warnings / failures
    public static final int MARK = 0x67E8F9;  // highlighted chips

    private static final String PREFIX = "\u00BB "; // » 

    private Chat() {
    }

    /** Recolours a component in one colour. */
    public static MutableComponent paint(MutableComponent component, int rgb) {
        // Alpha is masked off because TextColor holds RGB only, so callers may pass ARGB values
        // too.
        return component.withStyle(s -> s.withColor(TextColor.fromRgb(rgb & 0xFFFFFF)));
    }

    /** A literal string in one colour. */
    public static MutableComponent text(String s, int rgb) {
        return paint(Component.literal(s), rgb);
    }

    /** {@link Component#translatable} recoloured in one pass. */
    public static MutableComponent tr(String key, int rgb, Object... args) {
        return paint(Component.translatable(key, args), rgb);
    }

    /** Joins colour-coded {@code parts} with a coloured {@code separator}. */
    public static MutableComponent joined(String separator, int sepColor, Iterable<MutableComponent> parts) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (MutableComponent part : parts) {
            // The separator is inserted only between parts: no parts give an empty component, and
            // one part gives no separator.
            if (!first) out.append(text(separator, sepColor));
            out.append(part);
            first = false;
        }
        return out;
    }

    /** Sends {@code body} prefixed with the brand {@code »}, if chat messages are on and a player exists. */
    public static void send(Component body) {
        Minecraft mc = Minecraft.getInstance();
        // Messages are dropped with no player, for example on the title screen, or when chat
        // messages are turned off in the config.
        if (mc.player == null || !FixConfigs.CHAT_MESSAGES.getBooleanValue()) return;
        // The prefix component is the root, so the body inherits its style where it sets none of
        // its own.
        mc.player.sendSystemMessage(text(PREFIX, BRAND).append(body));
    }
}

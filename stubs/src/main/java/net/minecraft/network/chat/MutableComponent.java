// Stand-in for the host (Minecraft): a text component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    /** Literal text, or null for a translated one. */
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable final String text, @Nullable final String key, final Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(final Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(final UnaryOperator<Style> change) {
        this.style = change.apply(this.style);
        return this;
    }

    /**
     * Only the colour of the format is applied here, while Minecraft also applies bold, italic,
     * underline and the other non-colour formats.
     */
    public MutableComponent withStyle(final ChatFormatting format) {
        return this.withColor(format.getColor());
    }

    public MutableComponent withColor(final int rgb) {
        return this.withStyle(s -> s.withColor(TextColor.fromRgb(rgb)));
    }

    @Override
    public MutableComponent copy() {
        final MutableComponent copy = new MutableComponent(this.text, this.key, this.args);
        copy.style = this.style;
        copy.siblings.addAll(this.siblings);
        return copy;
    }

    @Override
    public String getString() {
        final StringBuilder out = new StringBuilder(this.text != null ? this.text : this.translated());
        for (final Component sibling : this.siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** The translation with `%s`, `%n$s` and `%%` filled in. */
    private String translated() {
        final String format = Language.getInstance().getOrDefault(this.key);
        final StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            final char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) {
                j++;
            }
            if (j >= format.length()) {
                out.append(c);
                i++;
            } else if (format.charAt(j) == '%' && j == i + 1) {
                out.append('%');
                i = j + 1;
            } else if (format.charAt(j) == 's' && j == i + 1) {
                out.append(this.arg(next++));
                i = j + 1;
            } else if (format.charAt(j) == '$' && j > i + 1 && j + 1 < format.length() && format.charAt(j + 1) == 's') {
                out.append(this.arg(Integer.parseInt(format.substring(i + 1, j)) - 1));
                i = j + 2;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private String arg(final int index) {
        // An index outside the arguments gives an empty string here, while in Minecraft a bad
        // index fails the whole parse and the untranslated format text is shown as it is.
        if (index < 0 || index >= this.args.length) {
            return "";
        }
        final Object arg = this.args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() {
        return this.getString();
    }
}

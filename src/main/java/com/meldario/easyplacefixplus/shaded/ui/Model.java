package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Plain-data option model. {@link Option} wraps a {@link Values}
 * accessor; per-option display hints (gate, foreign-override tip, swatch) live on the
 * option, never in a screen-level switch. The {@link Section} optional warning is the
 * single "draws attention to danger" channel.
 */
@Environment(EnvType.CLIENT)
public final class Model {
    /**
     * Holds only nested types and is never instantiated.
     */
    private Model() {}

    /** The kind of control an option renders as. */
    public enum Kind { TOGGLE, INT, DOUBLE, KEYBIND, ACTION, CHOICE }

    /**
     * A custom card option: its own widget that still rides the generic row chrome
     * so every screen looks the same. Lets a feature ship bespoke editors without
     * forking the screen type or the row geometry/hit-testing.
     */
    public interface Card {
        /** The card's preferred height at the row's full content width. */
        int height(int contentWidth);

        /** Draw the card within {@code [x, y, width, height]}. */
        void draw(GuiContext ctx, Font font, int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered);

        /** React to a click inside the card. Returns true if consumed. */
        boolean click(double mouseX, double mouseY, int x, int y, int width, int height);
    }

    /** Outcome of a per-option availability gate; a null reason means enabled. */
    public record Reason(String text, boolean foreign) {
        /**
         * A foreign reason uses one fixed ARGB colour and any other reason uses a second one, so
         * callers never choose the colour themselves.
         */
        public int color() { return foreign ? Ui.C_FOREIGN : Ui.C_WARN; }
    }

    /** A custom live-preview control drawn on the right side of a row instead of a swatch. */
    public interface Preview {
        /** Width reserved at the row's right edge when present. */
        int width();

        /** Draw the control whose area starts at {@code px} (top-aligned with the row). */
        void draw(GuiContext ctx, int px, int rowY, Option option);
    }

    /** One control row: the value accessor plus its display/gate hints. */
    public static final class Option {
        /**
         * These final fields are fixed by whichever factory built the option. Only the accessor
         * matching kind is non-null; the rest stay null.
         */
        public final String key;        // translation leaf
        public final Kind kind;
        @Nullable public final Values.Bool bool;
        @Nullable public final Values.Int number;
        @Nullable public final Values.Dbl decimal;
        @Nullable public final Values.Key hotkey;
        @Nullable public final IKeybind keybind;
        /**
         * Unlike the accessors above, choice and action are not final, because their factories
         * assign them after calling the shared constructor.
         */
        @Nullable public Values.Choice choice;
        @Nullable public Runnable action;

        /**
         * Defaults for the chained setters below. A row that never calls them gets a linear scale,
         * two decimals, no swatch, no gate and no tooltip.
         */
        public Num.Scale scale = Num.Scale.LINEAR;
        public String format = "%.2f";
        public IntSupplier swatch = () -> 0;          // 0 = no swatch
        public Supplier<@Nullable Reason> gate = () -> null;
        public Supplier<List<String>> foreignTip = List::of; // empty = no tooltip
        public @Nullable Preview preview;            // custom right-side control (replaces the swatch)
        public boolean child;        // indented sub-setting of the row above
        public int actionStyle;      // action button visual: 0 text, 1 primary (filled accent), 2 danger (destructive)
        public @Nullable String actionLabel;  // overrides the default button label
        public int actionColor;      // accent fill when actionStyle == 1
        public @Nullable String onLabel, offLabel;   // toggle state names overriding On/Off
        public @Nullable Card card;  // custom card layout instead of the standard row (see Card)
        public boolean warning;      // heads-up marker that doesn't block editing
        /**
         * Only toggles read this. The consumer gets the Runnable that performs the enable and
         * decides whether to run it.
         */
        public @Nullable java.util.function.Consumer<Runnable> confirmEnable; // non-null = a guarded "enable" toggle

        /**
         * Private so that every option goes through a factory, which keeps kind and the non-null
         * accessor in step.
         */
        private Option(String key, Kind kind, @Nullable Values.Bool bool, @Nullable Values.Int number,
                       @Nullable Values.Dbl decimal, @Nullable Values.Key hotkey, @Nullable IKeybind keybind) {
            this.key = key; this.kind = kind;
            this.bool = bool; this.number = number; this.decimal = decimal;
            this.hotkey = hotkey; this.keybind = keybind;
        }

        /**
         * Choice is set after construction because the shared constructor takes no choice
         * accessor.
         */
        public static Option choice(String key, Values.Choice v) {
            Option o = new Option(key, Kind.CHOICE, null, null, null, null, null); o.choice = v; return o;
        }

        public static Option toggle(String key, Values.Bool v) {
            return new Option(key, Kind.TOGGLE, v, null, null, null, null);
        }

        /**
         * Only INT rows take a scale; every other kind keeps LINEAR.
         */
        public static Option integer(String key, Values.Int v, Num.Scale scale) {
            Option o = new Option(key, Kind.INT, null, v, null, null, null); o.scale = scale; return o;
        }

        /**
         * The format pattern is later passed to Num.format for the default text, e.g. "%.2f"
         * renders 0.5 as "0.50".
         */
        public static Option decimal(String key, Values.Dbl v, String format) {
            Option o = new Option(key, Kind.DOUBLE, null, null, v, null, null); o.format = format; return o;
        }

        public static Option keybind(String key, Values.Key v, IKeybind bind) {
            return new Option(key, Kind.KEYBIND, null, null, null, v, bind);
        }

        public static Option action(String key, Runnable action) {
            Option o = new Option(key, Kind.ACTION, null, null, null, null, null); o.action = action; return o;
        }

        /** An action that renders a custom {@link Card} instead of the standard row. */
        public static Option card(String key, Card card, Runnable action) {
            // A card is an ACTION row with a custom body, so kind stays ACTION: it always counts
            // as default and reset does nothing.
            Option o = action(key, action); o.card = card; return o;
        }

        /** Mark this row as a heads-up. Doesn't block editing. */
        public Option warning() { this.warning = true; return this; }

        /** Make this toggle guarded: turning it on goes through {@code ask} for confirmation. */
        public Option confirmEnable(java.util.function.Consumer<Runnable> ask) { this.confirmEnable = ask; return this; }

        /** Attach a live colour swatch. */
        public Option swatch(IntSupplier argb) { this.swatch = argb; return this; }

        /** Attach an availability gate. */
        public Option gate(Supplier<@Nullable Reason> gate) { this.gate = gate; return this; }

        /** Convenience: fixed-text gate when {@code blocked} is true. */
        public Option gateWhen(BooleanSupplier blocked, Supplier<String> text, boolean foreign) {
            // Both blocked and text are read on every call, so the gate follows live state. Text
            // is only fetched while blocked.
            this.gate = () -> blocked.getAsBoolean() ? new Reason(text.get(), foreign) : null;
            return this;
        }

        /** Attach a foreign-override tooltip provider. */
        public Option foreignTip(Supplier<List<String>> lines) { this.foreignTip = lines; return this; }

        /** Replace the swatch with a custom live-preview control. */
        public Option preview(Preview preview) { this.preview = preview; return this; }

        /** Style an ACTION as the screen's primary call-to-action (filled accent). */
        public Option primary() { this.actionStyle = 1; return this; }
        /** Style an ACTION as destructive. */
        public Option danger() { this.actionStyle = 2; return this; }
        /** Style an ACTION with a custom filled accent. */
        public Option accent(int argb) { this.actionStyle = 1; this.actionColor = argb; return this; }
        /** Label a TOGGLE's On/Off states with custom words. */
        public Option states(String onLabel, String offLabel) { this.onLabel = onLabel; this.offLabel = offLabel; return this; }
        /** Label an ACTION's button explicitly instead of the default. */
        public Option buttonLabel(String translationKey) { this.actionLabel = translationKey; return this; }
        /** Mark this row as an indented sub-setting of the row above (a child row). */
        public Option child() { this.child = true; return this; }

        /** True when this option's value equals its declared default. Actions always count as default. */
        public boolean isDefault() {
            // A kind whose accessor is null counts as default, so reset-to-default state never
            // depends on a missing value.
            return switch (kind) {
                case TOGGLE -> bool == null || bool.isDefault();
                case INT -> number == null || number.isDefault();
                case DOUBLE -> decimal == null || decimal.isDefault();
                case KEYBIND -> hotkey == null || hotkey.isDefault();
                case ACTION -> true;       // an action has no stored value to reset
                case CHOICE -> choice == null || choice.isDefault();
            };
        }

        /** Restore the declared default; action kinds no-op. */
        public void resetToDefault() {
            // Null accessors are skipped rather than dereferenced, matching isDefault.
            switch (kind) {
                case TOGGLE -> { if (bool != null) bool.reset(); }
                case INT -> { if (number != null) number.reset(); }
                case DOUBLE -> { if (decimal != null) decimal.reset(); }
                case KEYBIND -> { if (hotkey != null) hotkey.reset(); }
                case CHOICE -> { if (choice != null) choice.reset(); }
                case ACTION -> { /* nothing to reset */ }
            }
        }

        /** Human rendering of the declared default value: "On/Off" (or custom state names) for
         *  toggles, the default binding text for keybinds, blank for actions. */
        public String defaultText() {
            return switch (kind) {
                // Custom state names are used only when both are set. If only one is set, the
                // standard On/Off text is used.
                case TOGGLE -> bool == null ? "" : (onLabel == null || offLabel == null)
                    ? Strings.onOff(bool.defaultValue())
                    : Strings.plain(bool.defaultValue() ? onLabel : offLabel);
                case INT -> number == null ? "" : String.valueOf(number.defaultValue());
                case DOUBLE -> decimal == null ? "" : Num.format(decimal.defaultValue(), format);
                case KEYBIND -> {
                    // An empty default binding is shown as the not-set text instead of a blank
                    // cell.
                    if (hotkey == null) yield "";
                    String d = hotkey.defaultDisplay();
                    yield d.isEmpty() ? Strings.notSet() : d;
                }
                case ACTION -> "";
                // The label of the default index is shown, not the index number itself.
                case CHOICE -> choice == null ? "" : choice.label(choice.defaultIndex());
            };
        }
    }

    /**
     * A titled group of rows inside a tab. The optional {@code noteKey} is the
     * section's tip; the {@code warning} is the attention channel shown when the
     * supplier returns non-null.
     */
    public static final class Section {
        public final String key;
        /**
         * Options keep the order they were added in, and that order is the display order.
         */
        public final List<Option> options = new ArrayList<>();
        @Nullable public String noteKey;         // single source of truth for a section's tip
        /**
         * Returns null while there is nothing to warn about. It is called again each time, so the
         * warning can appear and disappear live.
         */
        public Supplier<@Nullable String> warning = () -> null;
        /**
         * An accent of 0 is reserved for the default surface, so a fully transparent black tint
         * cannot be expressed.
         */
        public int accent;                       // 0 = default surface; else accent colour

        public Section(String key) { this.key = key; }

        public Section note(String noteKey) { this.noteKey = noteKey; return this; }
        public Section warning(Supplier<@Nullable String> warning) { this.warning = warning; return this; }
        /** Tint this section to the accent colour. */
        public Section accent(int argb) { this.accent = argb; return this; }

        /**
         * List.of rejects null elements, so passing a null option throws here instead of later.
         */
        public Section add(Option... opts) { options.addAll(List.of(opts)); return this; }
    }

    /** One tab: an optional icon plus its sections.
     *  A non-null {@code opens} makes this a navigation row (it opens another GUI) instead
     *  of a content tab. */
    public static final class Tab {
        public final String key;                 // tab i18n leaf
        public final List<Section> sections = new ArrayList<>();
        @Nullable public Identifier icon;        // null = text-only tab
        /**
         * When this is set, the tab is a navigation row. Its sections are not what it shows; it
         * opens the supplied screen instead.
         */
        @Nullable public Supplier<Screen> opens; // navigation target for nav rows

        public Tab(String key) { this.key = key; }

        public Tab icon(@Nullable Identifier icon) { this.icon = icon; return this; }
        public Tab opens(Supplier<Screen> screen) { this.opens = screen; return this; }

        public Tab add(Section... s) { sections.addAll(List.of(s)); return this; }

        /** All options of every section, in order. */
        public List<Option> allOptions() {
            // Builds a fresh list on each call, so changing the result does not change the
            // sections.
            List<Option> out = new ArrayList<>();
            for (Section s : sections) out.addAll(s.options);
            return out;
        }
    }

    /** One header button. {@code accent != 0} paints it in that colour. */
    public record HeaderButton(String labelKey, boolean foreign, Runnable action, int accent) {
        /**
         * Accent 0 means the button uses the default colour.
         */
        public HeaderButton(String labelKey, boolean foreign, Runnable action) { this(labelKey, foreign, action, 0); }
    }

    /** Footer status line. A non-null {@code tabKey} / {@code optionKey} names the tab and
     *  option it points at. */
    public record Status(String text, int color, @Nullable String tabKey, @Nullable String optionKey) {}
}

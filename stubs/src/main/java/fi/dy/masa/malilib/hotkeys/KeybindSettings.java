// Stand-in for the host (malilib): how a keybind matches and when it acts.
package fi.dy.masa.malilib.hotkeys;

public class KeybindSettings {
    public enum Context {
        INGAME,
        GUI,
        ANY
    }

    private final Context context;
    private final KeyAction activateOn;
    private final boolean allowExtraKeys;
    private final boolean orderSensitive;
    private final boolean exclusive;
    private final boolean cancel;

    private KeybindSettings(final Context context, final KeyAction activateOn, final boolean allowExtraKeys,
            final boolean orderSensitive, final boolean exclusive, final boolean cancel) {
        this.context = context;
        this.activateOn = activateOn;
        this.allowExtraKeys = allowExtraKeys;
        this.orderSensitive = orderSensitive;
        this.exclusive = exclusive;
        this.cancel = cancel;
    }

    public static KeybindSettings create(final Context context, final KeyAction activateOn, final boolean allowExtraKeys,
            final boolean orderSensitive, final boolean exclusive, final boolean cancel) {
        return new KeybindSettings(context, activateOn, allowExtraKeys, orderSensitive, exclusive, cancel);
    }

    public Context getContext() {
        return this.context;
    }

    public KeyAction getActivateOn() {
        return this.activateOn;
    }

    /** Other keys may be held besides the bound ones. */
    public boolean getAllowExtraKeys() {
        return this.allowExtraKeys;
    }

    /** The bound keys must be pressed in their listed order. */
    public boolean isOrderSensitive() {
        return this.orderSensitive;
    }

    /** A handled activation keeps the other keybinds from seeing the same key event. */
    public boolean isExclusive() {
        // Unlike malilib, nothing in these stubs reads this flag, so exclusive changes no
        // keybind's behavior here.
        return this.exclusive;
    }

    /** A handled activation consumes the key event. */
    public boolean shouldCancel() {
        return this.cancel;
    }
}

// Stand-in for the host (malilib): keeps the held keys and matches the registered keybinds against them.
package fi.dy.masa.malilib.event;

import fi.dy.masa.malilib.hotkeys.IHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;
import fi.dy.masa.malilib.hotkeys.KeybindCategory;

import java.util.ArrayList;
import java.util.List;

public class InputEventHandler implements IKeybindManager {
    private static final InputEventHandler INSTANCE = new InputEventHandler();

    private final List<IKeybindProvider> providers = new ArrayList<>();
    private final List<IKeybind> keybinds = new ArrayList<>();
    private final List<KeybindCategory> categories = new ArrayList<>();
    /** Held keys in the order they went down. */
    private final List<Integer> pressedKeys = new ArrayList<>();

    public static IKeybindManager getKeybindManager() {
        return INSTANCE;
    }

    public static InputEventHandler getInputManager() {
        return INSTANCE;
    }

    @Override
    public void registerKeybindProvider(final IKeybindProvider provider) {
        if (!this.providers.contains(provider)) {
            this.providers.add(provider);
            provider.addHotkeys(this);
            this.updateUsedKeys();
        }
    }

    @Override
    public void addKeybindToMap(final IKeybind keybind) {
        if (!this.keybinds.contains(keybind)) {
            this.keybinds.add(keybind);
        }
    }

    @Override
    public void addHotkeysForCategory(final String modName, final String keyCategory, final List<? extends IHotkey> hotkeys) {
        this.categories.add(new KeybindCategory(modName, hotkeys));
    }

    @Override
    public List<KeybindCategory> getKeybindCategories() {
        return this.categories;
    }

    @Override
    public void updateUsedKeys() {
        this.keybinds.clear();

        for (final IKeybindProvider provider : this.providers) {
            provider.addKeysToMap(this);
        }
    }

    /**
     * A key went down or up (the client calls this for every key event; a mouse button b comes as
     * b - 100). @return true when a keybind consumed the event
     */
    public boolean onKeyInput(final int keyCode, final boolean keyDown) {
        if (keyDown) {
            if (!this.pressedKeys.contains(keyCode)) {
                this.pressedKeys.add(keyCode);
            }
        } else {
            this.pressedKeys.remove(Integer.valueOf(keyCode));
        }

        boolean cancel = false;

        for (final IKeybind keybind : List.copyOf(this.keybinds)) {
            if (keybind.updateIsPressed(this.pressedKeys)) {
                cancel = true;

                if (keybind.getSettings().isExclusive()) {
                    break;
                }
            }
        }

        return cancel;
    }

    public static boolean isKeyDown(final int keyCode) {
        return INSTANCE.pressedKeys.contains(keyCode);
    }
}

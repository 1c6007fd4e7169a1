// Stand-in for the host (malilib): a button's click action.
package fi.dy.masa.malilib.gui.button;

@FunctionalInterface
public interface IButtonActionListener {
    void actionPerformedWithButton(ButtonBase button, int mouseButton);
}

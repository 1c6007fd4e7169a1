// Stand-in for the host (malilib): a config screen that may show an "all options" tab.
package fi.dy.masa.malilib.gui.interfaces;

public interface IConfigGuiAllTab {
    boolean useAllTab();
}

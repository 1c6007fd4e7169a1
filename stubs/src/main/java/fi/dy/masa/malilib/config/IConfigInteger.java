// Stand-in for the host (malilib): an integer option with a range.
package fi.dy.masa.malilib.config;

public interface IConfigInteger extends IConfigBase {
    int getIntegerValue();

    int getDefaultIntegerValue();

    void setIntegerValue(int value);

    int getMinIntegerValue();

    int getMaxIntegerValue();
}

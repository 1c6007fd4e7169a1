// Stand-in for the host (malilib): a boolean option.
package fi.dy.masa.malilib.config;

public interface IConfigBoolean extends IConfigBase {
    boolean getBooleanValue();

    boolean getDefaultBooleanValue();

    void setBooleanValue(boolean value);
}

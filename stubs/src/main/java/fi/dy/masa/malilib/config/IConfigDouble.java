// Stand-in for the host (malilib): a double option with a range.
package fi.dy.masa.malilib.config;

public interface IConfigDouble extends IConfigBase {
    double getDoubleValue();

    double getDefaultDoubleValue();

    void setDoubleValue(double value);

    double getMinDoubleValue();

    double getMaxDoubleValue();
}

// Stand-in for the host (Litematica): the easy place protocol the server understands.
package fi.dy.masa.litematica.util;

public class PlacementHandler {
    /** A plain vanilla server decodes nothing; a server that announces a protocol sets it. */
    private static EasyPlaceProtocol protocol = EasyPlaceProtocol.NONE;

    public static EasyPlaceProtocol getEffectiveProtocolVersion() {
        return protocol;
    }

    public static void setEffectiveProtocolVersion(final EasyPlaceProtocol version) {
        protocol = version;
    }
}

// Stand-in for the host (Litematica): how a placement's wanted state is encoded into the click.
package fi.dy.masa.litematica.util;

/**
 * Litematica also has a V2 protocol.
 */
public enum EasyPlaceProtocol {
    /** Nothing is encoded: the server places as vanilla does. */
    NONE,
    /** Only a slab's half is encoded, by the hit's height in the cell. */
    SLAB_ONLY,
    /** The wanted state's data is encoded in the hit's x, two blocks and more off the cell. */
    V3
}

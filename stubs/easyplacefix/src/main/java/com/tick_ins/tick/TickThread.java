// Stand-in for the foreign mod (easyplacefix): its tick thread, with just the look lock ForeignLookLock reads.
package com.tick_ins.tick;

public class TickThread {
    public static boolean notChangPlayerLook;
}

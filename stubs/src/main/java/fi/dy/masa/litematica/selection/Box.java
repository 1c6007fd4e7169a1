// Stand-in for the host (Litematica): a box given by two corner cells.
package fi.dy.masa.litematica.selection;

import net.minecraft.core.BlockPos;

public class Box {
    private final BlockPos pos1;
    private final BlockPos pos2;

    public Box(final BlockPos pos1, final BlockPos pos2) {
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    public BlockPos getPos1() {
        return this.pos1;
    }

    public BlockPos getPos2() {
        return this.pos2;
    }

    /** Whether the cell lies in the box, corners included, in whichever order they come. */
    public boolean contains(final BlockPos pos) {
        return within(pos.getX(), this.pos1.getX(), this.pos2.getX())
                && within(pos.getY(), this.pos1.getY(), this.pos2.getY())
                && within(pos.getZ(), this.pos1.getZ(), this.pos2.getZ());
    }

    private static boolean within(final int value, final int a, final int b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }
}

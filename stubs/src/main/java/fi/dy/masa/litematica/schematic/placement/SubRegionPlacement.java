// Stand-in for the host (Litematica): how one region of a schematic is placed within its placement.
package fi.dy.masa.litematica.schematic.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class SubRegionPlacement {
    /** Which sub-regions a query takes. */
    public enum RequiredEnabled {
        /**
         * Litematica also has ANY and RENDERING_ENABLED.
         */
        PLACEMENT_ENABLED
    }

    private final BlockPos pos;
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean enabled = true;
    private boolean ignoreEntities;

    /** A region placed at its position relative to the placement's origin. */
    public SubRegionPlacement(final BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public Rotation getRotation() {
        return this.rotation;
    }

    public Mirror getMirror() {
        return this.mirror;
    }

    public void setMirror(final Mirror mirror) {
        this.mirror = mirror;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean ignoreEntities() {
        return this.ignoreEntities;
    }
}

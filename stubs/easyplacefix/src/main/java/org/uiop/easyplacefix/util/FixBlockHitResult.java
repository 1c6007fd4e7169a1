// Stand-in for the foreign mod (easyplacefix): the hit class its own clicks carry.
package org.uiop.easyplacefix.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class FixBlockHitResult extends BlockHitResult {
    public FixBlockHitResult(final Vec3 location, final Direction direction, final BlockPos blockPos) {
        super(location, direction, blockPos, false);
    }
}

// Stand-in for the host (Minecraft): a glow item frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(final Level level, final BlockPos pos, final Direction direction) {
        super(EntityTypes.GLOW_ITEM_FRAME, level, pos, direction);
    }
}

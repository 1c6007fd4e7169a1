// Stand-in for the host (Minecraft): a painting of one variant.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

/**
 * No pick result (null) here; Minecraft's painting picks a painting item.
 */
public class Painting extends HangingEntity {
    private Holder<PaintingVariant> variant = Holder.direct(new PaintingVariant(1, 1));

    public Painting(final Level level, final BlockPos pos, final Direction direction, final Holder<PaintingVariant> variant) {
        super(EntityTypes.PAINTING, level, pos, direction);
        this.variant = variant;
    }

    public Holder<PaintingVariant> getVariant() {
        return this.variant;
    }

    @Override
    protected int getWidth() {
        return this.variant.value().width() * 16;
    }

    @Override
    protected int getHeight() {
        return this.variant.value().height() * 16;
    }
}

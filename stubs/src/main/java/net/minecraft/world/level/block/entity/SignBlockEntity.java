// Stand-in for the host (Minecraft): the text on both sides of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(final BlockPos pos, final BlockState state) {
        super(pos, state);
    }

    public SignText getText(final SignTextSlot slot) {
        return slot == SignTextSlot.FRONT ? frontText : backText;
    }

    /**
     * Only stores the text; the game's sign also sends a block update.
     */
    public void setText(final SignText text, final SignTextSlot slot) {
        if (slot == SignTextSlot.FRONT) {
            frontText = text;
        } else {
            backText = text;
        }
    }
}

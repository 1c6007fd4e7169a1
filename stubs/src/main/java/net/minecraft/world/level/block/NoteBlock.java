// Stand-in for the host (Minecraft): a note block (use raises the note).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class NoteBlock extends Block {
    public NoteBlock() {
        super(BlockStateProperties.NOTEBLOCK_INSTRUMENT, BlockStateProperties.NOTE, BlockStateProperties.POWERED);
    }
}

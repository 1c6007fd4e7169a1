// Stand-in for the host (Minecraft): a respawn anchor, charged with glowstone.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RespawnAnchorBlock extends Block {
    public RespawnAnchorBlock() {
        super(BlockStateProperties.RESPAWN_ANCHOR_CHARGES);
        requiresTool();
    }
}

// Stand-in for the host (Minecraft): a crafting table (its screen opens on use).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock() {
        super();
    }

    @Override
    public MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos) {
        // An empty provider, unlike Minecraft, whose provider opens the crafting menu.
        return new MenuProvider() {
        };
    }
}

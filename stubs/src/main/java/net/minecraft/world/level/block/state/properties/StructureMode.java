// Stand-in for the host (Minecraft): the mode of a structure block.
package net.minecraft.world.level.block.state.properties;

public enum StructureMode {
    SAVE, LOAD, CORNER, DATA
}

// Stand-in for the host (Minecraft): the client's world, with the prediction sequence of its block changes.
package net.minecraft.client.multiplayer;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final BlockStatePredictionHandler blockStatePredictionHandler = new BlockStatePredictionHandler();

    /**
     * A block changed: the real client re-meshes its section here (the stand-in draws nothing), and
     * Litematica re-renders the schematic overlay of the cell's chunk column.
     */
    @Override
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {
        SchematicWorldHandler.getSchematicWorld().scheduleChunkRenders(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public BlockStatePredictionHandler getBlockStatePredictionHandler() {
        return blockStatePredictionHandler;
    }

    /** The server acknowledges the client's predictions up to {@code sequence}. */
    public void handleBlockChangedAck(final int sequence) {
        blockStatePredictionHandler.endPredictionsUpTo(sequence);
    }
}

// Stand-in for the host (Minecraft): numbers the client's block predictions; the server acks them by sequence.
package net.minecraft.client.multiplayer.prediction;

public class BlockStatePredictionHandler implements AutoCloseable {
    private int currentSequenceNr;
    private int lastAcked;

    /** Starts a prediction with the next sequence number; close() ends it. */
    public BlockStatePredictionHandler startPredicting() {
        currentSequenceNr++;
        return this;
    }

    @Override
    public void close() {
    }

    public int currentSequence() {
        return currentSequenceNr;
    }

    /** The server has confirmed every prediction up to that sequence. */
    public void endPredictionsUpTo(final int sequence) {
        lastAcked = Math.max(lastAcked, sequence);
    }
}

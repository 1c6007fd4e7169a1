// Stand-in for the host (Minecraft): numbers the client's block predictions; the server acks them by sequence.
package net.minecraft.client.multiplayer.prediction;

import net.minecraft.client.multiplayer.ClientLevel;

public class BlockStatePredictionHandler implements AutoCloseable {
    private int currentSequenceNr;
    private int lastAcked;
    private boolean isPredicting;

    /** Starts a prediction with the next sequence number; close() ends it. */
    public BlockStatePredictionHandler startPredicting() {
        currentSequenceNr++;
        isPredicting = true;
        return this;
    }

    @Override
    public void close() {
        isPredicting = false;
    }

    public int currentSequence() {
        return currentSequenceNr;
    }

    public boolean isPredicting() {
        return isPredicting;
    }

    /** The server has confirmed every prediction up to that sequence. */
    public void endPredictionsUpTo(final int sequence, final ClientLevel level) {
        lastAcked = Math.max(lastAcked, sequence);
    }

    public int lastAcked() {
        return lastAcked;
    }
}

// Stand-in for the host (DataFixerUpper): a value, or the error that stopped it.
package com.mojang.serialization;

import java.util.Optional;

/**
 * Unlike DataFixerUpper, this stub builds only success results, never errors.
 */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(final R value, final String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(final R value) {
        return new DataResult<>(value, null);
    }

    public Optional<R> result() {
        return Optional.ofNullable(this.value);
    }

    @Override
    public String toString() {
        return this.error == null ? "DataResult[" + this.value + "]" : "DataResult[error: " + this.error + "]";
    }
}

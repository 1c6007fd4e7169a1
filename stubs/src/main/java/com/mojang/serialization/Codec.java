// Stand-in for the host (DataFixerUpper): encodes values of one type into any format.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}

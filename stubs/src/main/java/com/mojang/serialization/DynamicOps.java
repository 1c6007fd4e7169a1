// Stand-in for the host (DataFixerUpper): builds values of one serialized format.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createList(Stream<T> values);

    T createMap(Map<T, T> entries);
}

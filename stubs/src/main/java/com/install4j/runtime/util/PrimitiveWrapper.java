// Stands in for the install4j runtime helper that boxes script results.
package com.install4j.runtime.util;

public final class PrimitiveWrapper {

    public static Object wrap(boolean value) {
        return Boolean.valueOf(value);
    }
}

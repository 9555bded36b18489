/*
 * Holds one shared EmptyValue, created once during class initialization.
 */
package com.mivorio.dev130378.app167669;

final class EmptyValueHolder {
    public static final EmptyValue value;

    static {
        value = new EmptyValue((byte) 0);
    }
}

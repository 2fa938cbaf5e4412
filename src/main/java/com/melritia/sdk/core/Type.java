package com.melritia.sdk.core;

/**
 * Defines basic object types for data including different kinds of
 * arrays.
 *
 */
public enum Type {
    /**
     * Declaration order fixes each ordinal, so reordering changes every ordinal() value derived
     * from it.
     */
    COMMAND,
    STRING,
    INTEGER,
    BOOLEAN,
    FLOAT,
    BYTE,
    CHAR,
    LONG,
    DOUBLE,
    UNSIGNED_LONG_LONG,
    UNSIGNED_INTEGER,
    STRING_ARRAY,
    INTEGER_ARRAY,
    BOOLEAN_ARRAY,
    FLOAT_ARRAY,
    BYTE_ARRAY,
    CHAR_ARRAY,
    LONG_ARRAY,
    DOUBLE_ARRAY,
    UNSIGNED_LONG_LONG_ARRAY,
    UNSIGNED_INTEGER_ARRAY,
    SHORT_ARRAY,
}

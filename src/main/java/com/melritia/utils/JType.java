package com.melritia.utils;

/**
 * This enumeration contains supported type codes of serialized data
 */
public enum JType {
    /**
     * The ordinal is the serialized type code. Keep this order.
     */
    COMMAND, //payload = 0
    STRING, //payload = 1
    INTEGER, //payload = 2
    BOOLEAN, //payload = 3
    FLOAT, //payload = 4
    BYTE, //payload = 5
    CHAR, //payload = 6
    LONG,//payload = 7
    DOUBLE,//payload = 8
    UNSIGNED_LONG_LONG, //payload = 9
    UNSIGNED_INTEGER, //payload = 10
    NULL //payload = 11
}

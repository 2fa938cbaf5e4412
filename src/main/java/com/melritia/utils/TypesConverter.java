/*
 * Translates between Java reflection types and JType constants in both directions, giving an enum
 * ordinal for a Class token and a boxed Class for an enum value. The two are not exact inverses,
 * since primitives come back boxed and the unsigned constants come back as signed classes.
 */
package com.melritia.utils;

import java.lang.reflect.Type;

public class TypesConverter {
    /**
     * Matches by identity, so any other Type, such as a parameterized one, reaches the exception.
     * The result is an ordinal, so it changes if JType's constants are reordered; int.class, for
     * example, yields INTEGER's position.
     */
    public static int convertTypeToJType(Type type) {
        if (type == Boolean.class || type == boolean.class) {
            return JType.BOOLEAN.ordinal();
        } else if (type == Byte.class || type == byte.class) {
            return JType.BYTE.ordinal();
        } else if (type == Character.class || type == char.class) {
            return JType.CHAR.ordinal();
        } else if (type == Float.class || type == float.class) {
            return JType.FLOAT.ordinal();
        } else if (type == Double.class || type == double.class) {
            return JType.DOUBLE.ordinal();
        } else if (type == Integer.class || type == int.class) {
            return JType.INTEGER.ordinal();
        } else if (type == Long.class || type == long.class) {
            return JType.LONG.ordinal();
        } else if (type == String.class) {
            return JType.STRING.ordinal();
        } else if (type == void.class) {
            return JType.NULL.ordinal();
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    public static Type convertJTypeToType(JType jType) {
        // A null jType throws NullPointerException here, before any case runs.
        switch (jType) {
            case BOOLEAN:
                return Boolean.class;
            case BYTE:
                return Byte.class;
            case CHAR:
                return Character.class;
            case FLOAT:
                return Float.class;
            case DOUBLE:
                return Double.class;
            case INTEGER:
                return Integer.class;
            case LONG:
                return Long.class;
            case STRING:
                return String.class;
            // Unsigned types have no Java counterpart and map to their signed equivalents
            case UNSIGNED_INTEGER:
                return Integer.class;
            case UNSIGNED_LONG_LONG:
                return Long.class;
            case NULL:
                return void.class;
            // Reached by any JType constant that has no case above.
            default:
                throw new IllegalArgumentException("Unsupported JType: " + jType);
        }
    }
}

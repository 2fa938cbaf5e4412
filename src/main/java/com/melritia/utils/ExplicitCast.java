/*
 * Builds a CAST command whose target type is found by a nested GET_TYPE command.
 */
package com.melritia.utils;

public class ExplicitCast {

    private final Object value;
    private final String targetType;

    private ExplicitCast(Object value, String targetType) {
        this.value = value;
        this.targetType = targetType;
    }

    public static Command cast(Object value, String typeName) {
        // The CAST command's second argument is this type-lookup command, not the plain type name
        // string.
        Command commandToResolveClass = new Command(RuntimeName.NONE, CommandType.GET_TYPE, new Object[]{typeName});
        return new Command(RuntimeName.NONE, CommandType.CAST, new Object[]{value, commandToResolveClass});
    }

    public Object getValue() {
        return value;
    }

    public String getTargetType() {
        return targetType;
    }
}

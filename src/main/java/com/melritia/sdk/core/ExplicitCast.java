package com.melritia.sdk.core;

/**
 * The {@code ExplicitCast} class is responsible for casting the value.
 *
 *
 */
public class ExplicitCast {
    private final Object value;
    private final String targetType;

    private ExplicitCast(Object value, String targetType) {
        this.value = value;
        this.targetType = targetType;
    }

    /**
     * Creates a command that casts the given value to the specified type.
     *
     * @param value - has original value
     * @param targetType - has target type for cast operation
     * @return new {@link JvmCommand}
     */

    public static JvmCommand cast(Object value, String targetType) {
        // The target type is sent as a nested GET_TYPE command, not as a plain string. Both the
        // outer and the nested command carry RuntimeLib.NONE.
        return new JvmCommand(RuntimeLib.NONE, JvmCommandType.CAST, new Object[]{value, new JvmCommand(RuntimeLib.NONE, JvmCommandType.GET_TYPE, new Object[]{targetType})});
    }

    /**
     * Get the value of the object.
     *
     * @return object value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Gets the target type of the object.
     *
     * @return the target type of the object.
     */
    public String getTargetType() {
        return targetType;
    }


}

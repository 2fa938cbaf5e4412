/*
 * Builds a Class array parallel to the given argument values, one entry per argument in the same
 * order, with boxed primitive wrapper classes replaced by their primitive classes.
 */
package com.melritia.utils;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class HandlerUtils {

    @NotNull
    public static Class<?>[] getArgumentTypes(Object[] arguments) {
        // A null element, or a null array, throws NullPointerException here because getClass or
        // stream has no object to run on.
        Object[] argumentTypesObject = Arrays.stream(arguments)
                .map(Object::getClass)
                .toArray();

        // The result matches the input length, so an empty argument array yields an empty type
        // array.
        Class<?>[] argumentTypes = new Class[argumentTypesObject.length];

        for (int i = 0; i < argumentTypesObject.length; i++) {

            // The cast is needed because toArray without a generator returns Object[].
            Class<?> classType = (Class<?>) argumentTypesObject[i];
            // Only the eight exact wrapper names are converted. String and every other class pass
            // through unchanged.
            // A method declared with Integer rather than int will not match an Integer argument.
            switch (classType.getName()) {
                case "java.lang.Integer":
                    argumentTypes[i] = int.class;
                    break;
                case "java.lang.Double":
                    argumentTypes[i] = double.class;
                    break;
                case "java.lang.Float":
                    argumentTypes[i] = float.class;
                    break;
                case "java.lang.Short":
                    argumentTypes[i] = short.class;
                    break;
                case "java.lang.Long":
                    argumentTypes[i] = long.class;
                    break;
                case "java.lang.Boolean":
                    argumentTypes[i] = boolean.class;
                    break;
                case "java.lang.Byte":
                    argumentTypes[i] = byte.class;
                    break;
                case "java.lang.Character":
                    argumentTypes[i] = char.class;
                    break;
                default:
                    // The exact runtime class is kept, so a subclass instance yields the subclass
                    // rather than a declared supertype.
                    argumentTypes[i] = classType;
                    break;
            }
        }
        return argumentTypes;
    }
}

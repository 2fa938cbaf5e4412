/*
 * Writes Java-style method parameter text into a caller-supplied StringBuilder by delegating each
 * type and name to the shared TYPE and ARGUMENT_NAME handlers from the given Handlers object; one
 * method wraps type-name pairs in parentheses, the other emits bare names.
 */
package com.melritia.core.generator.internal;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.sdk.core.JvmCommand;

public abstract class CommonGenerator {


    public static void processMethodArguments(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object[] typeArray, Object[] nameArray, Handlers handlers) {
        existingStringBuilder.append("(");
        // The loop runs over nameArray's length, so typeArray must hold at least as many entries;
        // empty arrays yield just "()".
        for (int i = 0; i < nameArray.length; i++) {
            handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, typeArray[i], handlers);
            handlers.SHARED_HANDLER.get(SharedHandlerType.ARGUMENT_NAME).generateCode(existingStringBuilder, commonCommand, nameArray[i], handlers);
            if (i < nameArray.length - 1) {
                existingStringBuilder.append(", ");
            }
        }
        existingStringBuilder.append(")");
    }

    public static void processMethodArgumentsNames(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object[] nameArray, Handlers handlers) {
        // Uses the same ", " separator rule as above, but with no surrounding parentheses and no
        // types.
        for (int i = 0; i < nameArray.length; i++) {
            handlers.SHARED_HANDLER.get(SharedHandlerType.ARGUMENT_NAME).generateCode(existingStringBuilder, commonCommand, nameArray[i], handlers);
            if (i < nameArray.length - 1) {
                existingStringBuilder.append(", ");
            }
        }
    }
}

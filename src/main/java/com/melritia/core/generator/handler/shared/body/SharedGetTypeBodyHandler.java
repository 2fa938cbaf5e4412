/*
 * Writes a single return statement that looks up a type by the name in payload[0] through
 * Melritia.inMemory() and the target runtime's lower-cased accessor, returning what execute()
 * yields. generateCommand passes the analyzed object through unchanged.
 */
package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.sdk.core.JvmCommand;

public class SharedGetTypeBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        existingStringBuilder.append("return Melritia.inMemory().");
        existingStringBuilder.append(commonCommand.getTargetRuntime().toString().toLowerCase()).append("().");
        existingStringBuilder.append("getType(\"").append(methodCommand.getPayload()[0]).append("\").");
        existingStringBuilder.append("execute();");
        existingStringBuilder.append(System.getProperty("line.separator"));
    }
}

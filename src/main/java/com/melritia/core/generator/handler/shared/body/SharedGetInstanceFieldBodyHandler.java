/*
 * Writes the statements that read an instance field of clazzInstance0, named by payload[0].
 * payload[1] holds the field's type. A Type constant there leads to an unwrapped, cast value.
 * Anything else keeps the InvocationContext and returns a new instance of the class the CLASS_NAME
 * handler names.
 */
package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;

import java.util.Arrays;

public class SharedGetInstanceFieldBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        // The identity test over Type.values() separates enum constants from any other object in
        // payload[1], null included; non-Type values take this wrapping branch.
        if (Arrays.stream(Type.values()).noneMatch(type -> type == methodCommand.getPayload()[1])) {
            existingStringBuilder.append("InvocationContext result = ");
            existingStringBuilder.append("clazzInstance0.getInstanceField(\"").append(methodCommand.getPayload()[0]).append("\").");
            existingStringBuilder.append("execute();");
            existingStringBuilder.append(System.getProperty("line.separator"));
            // CLASS_NAME is written twice, once for the local's declared type and once after new,
            // so both print the same class.
            handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            existingStringBuilder.append(" classInstance = new ");
            handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            existingStringBuilder.append("(result);");
            existingStringBuilder.append(System.getProperty("line.separator"));
            existingStringBuilder.append("return classInstance;");
        } else {
            // Only an expression statement is written here, the cast target coming from the TYPE
            // handler, with no return or assignment.
            existingStringBuilder.append("(");
            handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            existingStringBuilder.append(") ");
            existingStringBuilder.append("clazzInstance0.getInstanceField(\"").append(methodCommand.getPayload()[0]).append("\").");
            existingStringBuilder.append("execute().getValue();");
            existingStringBuilder.append(System.getProperty("line.separator"));
        }
    }
}

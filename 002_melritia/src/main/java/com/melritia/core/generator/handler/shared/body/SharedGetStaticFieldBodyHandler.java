package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;

public class SharedGetStaticFieldBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        // Unlike the instance field handler, payload[1] is not tested against Type; it always goes
        // to the TYPE handler for the cast.
        existingStringBuilder.append("(");
        handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
        existingStringBuilder.append(") ");
        existingStringBuilder.append("Melritia.inMemory().");
        existingStringBuilder.append(commonCommand.getTargetRuntime().toString().toLowerCase()).append("().");
        // Static access starts from the type, so payload[3] is the type name and payload[0] the
        // field name.
        existingStringBuilder.append("getType(\"").append(methodCommand.getPayload()[3]).append("\").");
        existingStringBuilder.append("getStaticField(\"").append(methodCommand.getPayload()[0]).append("\").");
        existingStringBuilder.append("execute().getValue();");
        existingStringBuilder.append(System.getProperty("line.separator"));
    }
}

package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;

import java.util.Arrays;

public class SharedGetStaticFieldBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        // The same identity test as the instance field handler: a Type in payload[1] is cast from
        // the unwrapped value, any other type is a generated class built from the field's
        // InvocationContext, since the value of a class-typed field is a reference.
        boolean wrapped = Arrays.stream(Type.values()).noneMatch(type -> type == methodCommand.getPayload()[1]);
        existingStringBuilder.append(wrapped ? "new " : "(");
        handlers.SHARED_HANDLER.get(wrapped ? SharedHandlerType.CLASS_NAME : SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
        existingStringBuilder.append(wrapped ? "(" : ") ");
        existingStringBuilder.append("Melritia.inMemory().");
        existingStringBuilder.append(commonCommand.getTargetRuntime().toString().toLowerCase()).append("().");
        // Static access starts from the type, so payload[3] is the type name and payload[0] the
        // field name.
        existingStringBuilder.append("getType(\"").append(methodCommand.getPayload()[3]).append("\").");
        existingStringBuilder.append("getStaticField(\"").append(methodCommand.getPayload()[0]).append("\").");
        existingStringBuilder.append(wrapped ? "execute());" : "execute().getValue();");
        existingStringBuilder.append(System.getProperty("line.separator"));
    }
}

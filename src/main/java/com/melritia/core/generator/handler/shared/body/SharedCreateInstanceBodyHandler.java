/*
 * Writes one statement assigning clazzInstance0 a new instance of a type looked up through
 * Melritia.inMemory() for the command's target runtime. The type name comes from payload[0], and
 * the constructor arguments come from payload[3], an Object[] whose names CommonGenerator writes
 * between the parentheses.
 */
package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.CommonGenerator;
import com.melritia.sdk.core.JvmCommand;

public class SharedCreateInstanceBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        existingStringBuilder.append("clazzInstance0 = Melritia.inMemory().");
        // The runtime's text, lower-cased, becomes the accessor called on inMemory(), so a runtime
        // printing as ABC yields abc().
        existingStringBuilder.append(commonCommand.getTargetRuntime().toString().toLowerCase()).append("().");
        existingStringBuilder.append("getType(\"").append(methodCommand.getPayload()[0]).append("\").");
        existingStringBuilder.append("createInstance(");
        CommonGenerator.processMethodArgumentsNames(existingStringBuilder,
                commonCommand,
                (Object[]) methodCommand.getPayload()[3],
                handlers);
        existingStringBuilder.append(");");
        existingStringBuilder.append(System.getProperty("line.separator"));
    }
}

/*
 * Frames a generated method body in braces. generateCommand hands its input back unchanged, and
 * generateCode opens a brace, lets another body handler write the statements, then closes it.
 */
package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.sdk.core.JvmCommand;

public class SharedBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        existingStringBuilder.append("{");
        existingStringBuilder.append(System.getProperty("line.separator"));
        // The inner handler is picked by the command's own type from SHARED_BODY_HANDLER and
        // writes into the same builder, so its text lands between the braces; usedObject must be a
        // JvmCommand or the cast above throws.
        handlers.SHARED_BODY_HANDLER.get(methodCommand.getCommandType()).generateCode(existingStringBuilder,
                commonCommand,
                methodCommand,
                handlers);
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("}");
    }
}

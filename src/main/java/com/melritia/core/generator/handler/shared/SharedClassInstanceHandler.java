/*
 * Emits a field clazzInstance0 of type InvocationContext, then a declaration named after a class
 * that takes an InvocationContext and stores it in that field; generateCommand passes its input
 * through unchanged.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;

public class SharedClassInstanceHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        // Returns the analysed object itself; generateCode later uses its string form as the class
        // name.
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("InvocationContext clazzInstance0;");
        existingStringBuilder.append(System.getProperty("line.separator"));
        // The name comes from the CLASS_NAME handler applied to usedObject's string form. No
        // return type comes before the parameter list, so the output has the shape of a
        // constructor.
        handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, usedObject.toString(), handlers);
        existingStringBuilder.append("(InvocationContext classInstance){");
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("clazzInstance0 = classInstance;");
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("}");
    }
}

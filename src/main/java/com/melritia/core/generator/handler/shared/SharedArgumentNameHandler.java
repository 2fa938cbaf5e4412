/*
 * Formats argument names with the same rules as method names. Both calls are forwarded unchanged
 * to the handler registered under METHOD_NAME in handlers.SHARED_HANDLER, and its result or
 * generated text is used as is.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;

public class SharedArgumentNameHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCommand(analyzedObject, parentCommand, handlers);
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCode(existingStringBuilder, commonCommand, usedObject, handlers);
    }
}

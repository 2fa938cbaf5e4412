/*
 * For a non-void type, writes the start of a return statement with a cast, "return (<type>) ".
 * Type conversion in both methods is delegated to the TYPE handler.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;

public class SharedReturnTypeHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCommand(analyzedObject, parentCommand, handlers);
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers){
        // Type.COMMAND is what SharedTypeHandler uses for void, which has no value to return, so
        // it is rejected.
        if(!usedObject.equals(Type.COMMAND)){
            existingStringBuilder.append("return (");
            handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, usedObject, handlers);
            existingStringBuilder.append(") ");
        }
        else {
            throw new IllegalArgumentException("Type void in this Handler is invalid");
        }
    }
}

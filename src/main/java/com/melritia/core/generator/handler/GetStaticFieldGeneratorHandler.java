/*
 * Converts a reflected static field into a GET_STATIC_FIELD command and renders it as a static
 * field declaration. The payload holds [0] the field name, [1] its type name, [2] its modifiers
 * and [3] the owning class name taken from the parent command. generateCode emits the modifiers, a
 * literal "static ", the type, the name and " = ", then hands off to the body handler registered
 * for GET_STATIC_FIELD.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.lang.reflect.Field;

public class GetStaticFieldGeneratorHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        // The analyzed object must be a Field; a different object fails the cast.
        Field staticField = (Field) analyzedObject;
        JvmCommand getStaticFieldCommand = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.GET_STATIC_FIELD, new Object[]{});
        getStaticFieldCommand = getStaticFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCommand(staticField.getName(), getStaticFieldCommand, handlers));
        getStaticFieldCommand = getStaticFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCommand(staticField.getType().getName(), getStaticFieldCommand, handlers));
        getStaticFieldCommand = getStaticFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCommand(staticField.getModifiers(), getStaticFieldCommand, handlers));
        // Only the static variant stores the owning class name, at index 3, so the body handler
        // has the owner it needs to reach the field.
        getStaticFieldCommand = getStaticFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCommand(parentCommand.getPayload()[0], getStaticFieldCommand, handlers));
        return getStaticFieldCommand;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand commandObject = (JvmCommand) usedObject;
        // Modifiers are read from index 2 and written first, so the output follows declaration
        // order.
        handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCode(existingStringBuilder, commonCommand, commandObject.getPayload()[2], handlers);
        // "static " brings its own trailing space, and no separator is added between the modifier
        // output and it, unlike the instance version, which adds a space after the modifiers.
        existingStringBuilder.append("static ");
        handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, commandObject.getPayload()[1], handlers);
        existingStringBuilder.append(" ");
        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCode(existingStringBuilder, commonCommand, commandObject.getPayload()[0], handlers);
        existingStringBuilder.append(" = ");
        // The whole command goes to the body handler, which gives it access to the class name at
        // index 3.
        handlers.SHARED_BODY_HANDLER.get(JvmCommandType.GET_STATIC_FIELD).generateCode(existingStringBuilder, commonCommand, commandObject, handlers);
    }
}

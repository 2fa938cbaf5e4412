/*
 * Converts a reflected instance field into a GET_INSTANCE_FIELD command and renders it as a field
 * declaration. The payload holds [0] the field name, [1] its type name and [2] its modifiers, each
 * built by a shared handler. generateCode emits "modifiers type name = " and then lets the body
 * handler registered for GET_INSTANCE_FIELD supply the rest. The indices written by one method are
 * the ones the other reads.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.lang.reflect.Field;

public class GetInstanceFieldGeneratorHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        // The analyzed object must be a Field; a different object fails the cast.
        Field instanceField = (Field) analyzedObject;
        JvmCommand getInstanceFieldCommand = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.GET_INSTANCE_FIELD, new Object[]{});
        // The field name goes through the METHOD_NAME handler, the same one used for method names.
        getInstanceFieldCommand = getInstanceFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCommand(instanceField.getName(), getInstanceFieldCommand, handlers));
        // Class.getName yields binary names, for example "java.lang.String" or "[I" for int[], and
        // the TYPE handler must accept that form.
        getInstanceFieldCommand = getInstanceFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCommand(instanceField.getType().getName(), getInstanceFieldCommand, handlers));
        getInstanceFieldCommand = getInstanceFieldCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCommand(instanceField.getModifiers(), getInstanceFieldCommand, handlers));
        return getInstanceFieldCommand;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand commandObject = (JvmCommand) usedObject;
        // Modifiers come from index 2 but are written first, so the output reads in declaration
        // order.
        handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCode(existingStringBuilder, commonCommand, commandObject.getPayload()[2], handlers);
        existingStringBuilder.append(" ");
        handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder, commonCommand, commandObject.getPayload()[1], handlers);
        existingStringBuilder.append(" ");
        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCode(existingStringBuilder, commonCommand, commandObject.getPayload()[0], handlers);
        existingStringBuilder.append(" = ");
        // The body handler receives the whole command, so it can read the name, type and modifiers
        // itself.
        handlers.SHARED_BODY_HANDLER.get(JvmCommandType.GET_INSTANCE_FIELD).generateCode(existingStringBuilder, commonCommand, commandObject, handlers);
    }
}

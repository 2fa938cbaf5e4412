/*
 * Builds an INVOKE_STATIC_METHOD command from a reflected Method and writes it back out as a
 * static method declaration. Its payload matches the instance-method layout except for an extra
 * class-name entry: 0 name, 1 return type, 2 modifiers, 3 class name, 4 parameter types, 5
 * parameter names. parentCommand must already hold the class name at payload index 0, as the
 * GET_TYPE command does when it calls this handler.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.CommonGenerator;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.lang.reflect.Method;

public class InvokeStaticMethodGeneratorHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        Method analyzedMethod = (Method) analyzedObject;
        JvmCommand invokeStaticMethodCommand = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.INVOKE_STATIC_METHOD);
        invokeStaticMethodCommand = invokeStaticMethodCommand.addArgToPayload(analyzedMethod.getName());
        invokeStaticMethodCommand = invokeStaticMethodCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.RETURN_TYPE).generateCommand(analyzedMethod.getReturnType().getName(), invokeStaticMethodCommand, handlers));
        invokeStaticMethodCommand = invokeStaticMethodCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCommand(analyzedMethod.getModifiers(), invokeStaticMethodCommand, handlers));
        // The declaring class's name, from the parent command's first payload item. This entry
        // shifts the parameter arrays up by one. generateCode below never reads index 3.
        invokeStaticMethodCommand = invokeStaticMethodCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCommand(parentCommand.getPayload()[0], invokeStaticMethodCommand, handlers));
        // As in the instance-method handler, the two arrays are index-aligned per parameter and
        // empty for a method with none.
        Object[] parameterTypes = new Object[analyzedMethod.getParameterCount()];
        Object[] parameterNames = new Object[analyzedMethod.getParameterCount()];
        for (int i = 0; i < analyzedMethod.getParameterCount(); i++) {
            parameterTypes[i] = handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCommand(analyzedMethod.getParameterTypes()[i].getName(), invokeStaticMethodCommand, handlers);
            parameterNames[i] = handlers.SHARED_HANDLER.get(SharedHandlerType.ARGUMENT_NAME).generateCommand(analyzedMethod.getParameters()[i].getName(), invokeStaticMethodCommand, handlers);
        }
        invokeStaticMethodCommand = invokeStaticMethodCommand.addArgToPayload(parameterTypes).addArgToPayload(parameterNames);
        return invokeStaticMethodCommand;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand invokeStaticMethodCommand = (JvmCommand) usedObject;

        handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCode(existingStringBuilder,commonCommand, invokeStaticMethodCommand.getPayload()[2], handlers);
        // The static keyword is written here, between the modifier output and the return type.
        existingStringBuilder.append(" static ");
        handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder,commonCommand, invokeStaticMethodCommand.getPayload()[1], handlers);

        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCode(existingStringBuilder,commonCommand, invokeStaticMethodCommand.getPayload()[0], handlers);

        // Indexes 4 and 5 are read rather than 3 and 4 because of the class-name entry; for static
        // int max(int a, int b), index 4 holds two type commands and index 5 holds two name
        // commands.
        CommonGenerator.processMethodArguments(existingStringBuilder,commonCommand,(Object[]) invokeStaticMethodCommand.getPayload()[4],(Object[]) invokeStaticMethodCommand.getPayload()[5], handlers);
        // The whole command goes to the body handler, class-name entry included.
        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_BODY).generateCode(existingStringBuilder,commonCommand,invokeStaticMethodCommand, handlers);
    }
}

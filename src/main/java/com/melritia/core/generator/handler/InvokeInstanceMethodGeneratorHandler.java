/*
 * Builds an INVOKE_INSTANCE_METHOD command from a reflected Method and later writes it back out as
 * a method declaration. Both methods share a fixed payload layout: 0 name, 1 return type, 2
 * modifiers, 3 parameter type array, 4 parameter name array. For int add(int a, int b) that is
 * "add", a return-type command, a modifier command, two type commands and two name commands.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.CommonGenerator;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.lang.reflect.Method;

public class InvokeInstanceMethodGeneratorHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        Method analyzedMethod = (Method) analyzedObject;
        JvmCommand invokeInstanceMethodCommand = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.INVOKE_INSTANCE_METHOD);
        invokeInstanceMethodCommand = invokeInstanceMethodCommand.addArgToPayload(analyzedMethod.getName());
        invokeInstanceMethodCommand = invokeInstanceMethodCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.RETURN_TYPE).generateCommand(analyzedMethod.getReturnType().getName(), invokeInstanceMethodCommand, handlers));
        invokeInstanceMethodCommand = invokeInstanceMethodCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCommand(analyzedMethod.getModifiers(), invokeInstanceMethodCommand, handlers));
        // Both arrays have one slot per parameter, so index i of each describes the same
        // parameter; with no parameters they stay empty. Reflection gives names such as arg0
        // unless the class was compiled with parameter names kept.
        Object[] parameterTypes = new Object[analyzedMethod.getParameterCount()];
        Object[] parameterNames = new Object[analyzedMethod.getParameterCount()];
        for (int i = 0; i < analyzedMethod.getParameterCount(); i++) {
            parameterTypes[i] = handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCommand(analyzedMethod.getParameterTypes()[i].getName(), invokeInstanceMethodCommand, handlers);
            parameterNames[i] = handlers.SHARED_HANDLER.get(SharedHandlerType.ARGUMENT_NAME).generateCommand(analyzedMethod.getParameters()[i].getName(), invokeInstanceMethodCommand, handlers);
        }
        invokeInstanceMethodCommand = invokeInstanceMethodCommand.addArgToPayload(parameterTypes).addArgToPayload(parameterNames);

        return invokeInstanceMethodCommand;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand invokeInstanceMethodCommand = (JvmCommand) usedObject;

        handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCode(existingStringBuilder,commonCommand, invokeInstanceMethodCommand.getPayload()[2], handlers);
        // The return type stored by the RETURN_TYPE handler at index 1 is rendered here by the
        // TYPE handler, between the modifiers and the method name.
        handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCode(existingStringBuilder,commonCommand, invokeInstanceMethodCommand.getPayload()[1], handlers);

        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_NAME).generateCode(existingStringBuilder,commonCommand, invokeInstanceMethodCommand.getPayload()[0], handlers);

        // Each array is a single payload item, hence the casts; the body handler then receives the
        // whole command.
        CommonGenerator.processMethodArguments(existingStringBuilder,commonCommand,(Object[]) invokeInstanceMethodCommand.getPayload()[3],(Object[]) invokeInstanceMethodCommand.getPayload()[4], handlers);
        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_BODY).generateCode(existingStringBuilder,commonCommand,invokeInstanceMethodCommand, handlers);
    }
}

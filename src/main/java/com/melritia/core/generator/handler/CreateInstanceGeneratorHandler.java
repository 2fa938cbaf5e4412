/*
 * Converts a reflected constructor into a CREATE_INSTANCE command, and later turns that command
 * back into source text. generateCommand fills the payload in a fixed layout: [0] the class name
 * taken from the parent command, [1] the modifiers, [2] an array of parameter-type entries and [3]
 * an array of parameter-name entries, each built by a shared handler. generateCode reads those
 * same indices, so the two methods must agree on that layout.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.CommonGenerator;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.lang.reflect.Constructor;

public class CreateInstanceGeneratorHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        // The analyzed object must be a Constructor; anything else fails here with a
        // ClassCastException.
        Constructor<?> analyzedConstructor = (Constructor<?>) analyzedObject;
        JvmCommand createInstanceCommand = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.CREATE_INSTANCE, new Object[]{});
        // The parent command's first payload element is what goes to the class-name handler, so
        // the constructor is rendered under the enclosing type's name.
        createInstanceCommand = createInstanceCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCommand(parentCommand.getPayload()[0], createInstanceCommand, handlers));
        createInstanceCommand = createInstanceCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCommand(analyzedConstructor.getModifiers(), createInstanceCommand, handlers));
        // Both arrays are sized by the parameter count; a no-argument constructor yields two empty
        // arrays that still occupy indices 2 and 3.
        Object[] parameterTypes = new Object[analyzedConstructor.getParameterCount()];
        Object[] parameterNames = new Object[analyzedConstructor.getParameterCount()];
        for (int i = 0; i < analyzedConstructor.getParameterCount(); i++) {
            parameterTypes[i] = handlers.SHARED_HANDLER.get(SharedHandlerType.TYPE).generateCommand(analyzedConstructor.getParameterTypes()[i].getName(), createInstanceCommand, handlers);
            // Reflection supplies names like arg0 unless the class was compiled with parameter
            // metadata, so the generated argument names may be synthetic.
            parameterNames[i] = handlers.SHARED_HANDLER.get(SharedHandlerType.ARGUMENT_NAME).generateCommand(analyzedConstructor.getParameters()[i].getName(), createInstanceCommand, handlers);
        }
        // Each array is added as a single payload element rather than spread out, which keeps the
        // later indices fixed.
        createInstanceCommand = createInstanceCommand.addArgToPayload(parameterTypes);
        createInstanceCommand = createInstanceCommand.addArgToPayload(parameterNames);
        return createInstanceCommand;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand createInstanceCommand = (JvmCommand) usedObject;
        // Modifiers are rendered before the class name even though they are stored at index 1,
        // giving the declaration order "modifiers Name(args)".
        handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCode(existingStringBuilder, commonCommand, createInstanceCommand.getPayload()[1], handlers);
        handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, createInstanceCommand.getPayload()[0], handlers);
        CommonGenerator.processMethodArguments(existingStringBuilder, commonCommand, (Object[]) createInstanceCommand.getPayload()[2], (Object[]) createInstanceCommand.getPayload()[3], handlers);
        // The body handler receives the whole command rather than one element, so it can read any
        // payload index it needs.
        handlers.SHARED_HANDLER.get(SharedHandlerType.METHOD_BODY).generateCode(existingStringBuilder, commonCommand, createInstanceCommand, handlers);
        existingStringBuilder.append(System.getProperty("line.separator"));
    }
}

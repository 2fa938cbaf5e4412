/*
 * Turns a Class into a GET_TYPE command tree and later writes that tree out as Java source for a
 * class. generateCommand puts the class name at payload index 0 and a modifier command at index 1.
 * It then appends one child command for each non-synthetic declared method, public constructor and
 * public field, each built by the handler registered for its command type in Handlers.
 * generateCode reads the same indexes back and passes every child from index 2 on to the generator
 * for its command type, so the two methods must agree on this layout.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class GetTypeGeneratorHandler implements IHandler {

    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        Class<?> clazz = (Class<?>) analyzedObject;
        JvmCommand getTypeCommand = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.GET_TYPE);
        // Index 0 holds the binary name, such as "a.b.Foo" or "a.b.Outer$Inner"; generateCode
        // derives both the package line and the class name from it.
        getTypeCommand = getTypeCommand.addArgToPayload(clazz.getName());
        getTypeCommand = getTypeCommand.addArgToPayload(handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCommand(clazz.getModifiers(), parentCommand, handlers));
        // getDeclaredMethods covers every access level but no inherited methods. Each child gets
        // getTypeCommand as its parent, and the static-method generator reads the class name from
        // that parent's index 0, so the name must be added before this loop.
        for (Method method : clazz.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && !method.isSynthetic()) {
                getTypeCommand = getTypeCommand.addArgToPayload(handlers.GENERATOR_HANDLER.get(JvmCommandType.INVOKE_INSTANCE_METHOD).generateCommand(method, getTypeCommand, handlers));
            }
            if (Modifier.isStatic(method.getModifiers()) && !method.isSynthetic()) {
                getTypeCommand = getTypeCommand.addArgToPayload(handlers.GENERATOR_HANDLER.get(JvmCommandType.INVOKE_STATIC_METHOD).generateCommand(method, getTypeCommand, handlers));
            }
        }
        // getConstructors returns only public constructors, so non-public ones produce no
        // CREATE_INSTANCE child.
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (!constructor.isSynthetic()) {
                getTypeCommand = getTypeCommand.addArgToPayload(handlers.GENERATOR_HANDLER.get(JvmCommandType.CREATE_INSTANCE).generateCommand(constructor, getTypeCommand, handlers));
            }
        }
        // getFields returns public fields, inherited ones included, unlike the declared-only
        // method list above.
        for (Field field : clazz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                getTypeCommand = getTypeCommand.addArgToPayload(handlers.GENERATOR_HANDLER.get(JvmCommandType.GET_INSTANCE_FIELD).generateCommand(field, getTypeCommand, handlers));
            }
            if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                getTypeCommand = getTypeCommand.addArgToPayload(handlers.GENERATOR_HANDLER.get(JvmCommandType.GET_STATIC_FIELD).generateCommand(field, getTypeCommand, handlers));
            }
        }

        return getTypeCommand;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand getTypeCommand = (JvmCommand) usedObject;
        // When the name has no package part, no package line is written and the output starts with
        // the line separator.
        if (!GeneratorHandler.getPackageName(getTypeCommand.getPayload()[0].toString()).isEmpty()){
            existingStringBuilder.append("package ");
            existingStringBuilder.append(GeneratorHandler.getPackageName(getTypeCommand.getPayload()[0].toString()));
            existingStringBuilder.append(";");
        }
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("import com.melritia.sdk.java.Melritia;");
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("import com.melritia.sdk.internal.InvocationContext;");
        existingStringBuilder.append(System.getProperty("line.separator"));
        handlers.SHARED_HANDLER.get(SharedHandlerType.MODIFIER).generateCode(existingStringBuilder,commonCommand, getTypeCommand.getPayload()[1], handlers);
        existingStringBuilder.append("class ");

        handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder,commonCommand,getTypeCommand.getPayload()[0].toString(), handlers);
        existingStringBuilder.append("{ ");
        existingStringBuilder.append(System.getProperty("line.separator"));
        handlers.SHARED_HANDLER.get(SharedHandlerType.CLAZZ_INSTANCE).generateCode(existingStringBuilder,commonCommand,getTypeCommand.getPayload()[0],handlers);
        // Children start at index 2, after the name and modifiers, and are written in the order
        // they were added: methods, then constructors, then fields.
        for (int i = 2; i < getTypeCommand.getPayload().length; i++) {
            JvmCommand innerCommand = (JvmCommand) getTypeCommand.getPayload()[i];
            handlers.GENERATOR_HANDLER.get(innerCommand.getCommandType()).generateCode(existingStringBuilder,commonCommand, innerCommand, handlers);
        }
        existingStringBuilder.append(System.getProperty("line.separator"));
        existingStringBuilder.append("}");
    }
}

/*
 * Writes the statements that call a static method, named by payload[0], on a type looked up by the
 * name in payload[3] through Melritia.inMemory() and the target runtime's lower-cased accessor.
 * The arguments are taken from payload[5]. When payload[1] is not a Type constant, the
 * InvocationContext is kept and wrapped in a new instance of the CLASS_NAME-named class, which is
 * returned. Otherwise the call's value is read with getValue(), preceded by the RETURN_TYPE
 * handler's text unless the type is Type.COMMAND.
 */
package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.CommonGenerator;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;

import java.util.Arrays;

public class SharedInvokeStaticMethodBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        // Identity comparison against every Type constant: any other object in payload[1], null
        // included, selects the wrapping branch.
        if (Arrays.stream(Type.values()).noneMatch(type -> type == methodCommand.getPayload()[1])) {
            existingStringBuilder.append("InvocationContext result = ");
            existingStringBuilder.append("Melritia.inMemory().");
            existingStringBuilder.append(commonCommand.getTargetRuntime().toString().toLowerCase()).append("().");
            // The declaring type's name is payload[3], not payload[0], which holds the method name
            // in this payload layout.
            existingStringBuilder.append("getType(\"").append(methodCommand.getPayload()[3]).append("\").");
            // A comma follows the quoted method name only when the method has arguments.
            existingStringBuilder.append("invokeStaticMethod").append("(\"").append(methodCommand.getPayload()[0]).append("\"").append(((Object[]) methodCommand.getPayload()[5]).length > 0 ? ", " : "");
            // payload[5] must be an Object[]; a null there throws already at the length check
            // before the comma.
            CommonGenerator.processMethodArgumentsNames(existingStringBuilder, commonCommand, (Object[]) methodCommand.getPayload()[5], handlers);
            existingStringBuilder.append(").");
            existingStringBuilder.append("execute();");
            existingStringBuilder.append(System.getProperty("line.separator"));
            // The same class name is written for the declared type and after new, so the result
            // variable and constructor agree.
            handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            existingStringBuilder.append(" classInstance = new ");
            handlers.SHARED_HANDLER.get(SharedHandlerType.CLASS_NAME).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            existingStringBuilder.append("(result);");
            existingStringBuilder.append(System.getProperty("line.separator"));
            // No line separator follows the return; SharedBodyHandler adds one before its closing
            // brace.
            existingStringBuilder.append("return classInstance;");
        } else {
            // The RETURN_TYPE handler writes the text placed before the static call, whose result
            // is unwrapped with getValue(). A void method (Type.COMMAND) returns nothing, so the
            // call stands alone.
            if (!Type.COMMAND.equals(methodCommand.getPayload()[1])) {
                handlers.SHARED_HANDLER.get(SharedHandlerType.RETURN_TYPE).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            }
            // With runtime text ABC, type "T", method "m", payload[1] = Type.COMMAND and an empty
            // payload[5], this writes
            // Melritia.inMemory().abc().getType("T").invokeStaticMethod("m" with no comma, then
            // the argument writer's text, then ).execute().getValue();
            existingStringBuilder.append("Melritia.inMemory().");
            existingStringBuilder.append(commonCommand.getTargetRuntime().toString().toLowerCase()).append("().");
            existingStringBuilder.append("getType(\"").append(methodCommand.getPayload()[3]).append("\").");
            existingStringBuilder.append("invokeStaticMethod").append("(\"").append(methodCommand.getPayload()[0]).append("\"").append(((Object[]) methodCommand.getPayload()[5]).length > 0 ? ", " : "");
            CommonGenerator.processMethodArgumentsNames(existingStringBuilder, commonCommand, (Object[]) methodCommand.getPayload()[5], handlers);
            existingStringBuilder.append(").");
            existingStringBuilder.append("execute().getValue();");
            existingStringBuilder.append(System.getProperty("line.separator"));
        }
    }
}

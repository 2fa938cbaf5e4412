/*
 * Writes the statements that call a method on clazzInstance0, named by payload[0], with the
 * arguments in payload[4]. payload[1] is the return type. Any value outside the Type enum keeps
 * the InvocationContext and returns a new instance of the CLASS_NAME-named class built from it. A
 * Type constant gives a direct call read with getValue(), preceded by the RETURN_TYPE handler's
 * text unless the type is Type.COMMAND.
 */
package com.melritia.core.generator.handler.shared.body;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.internal.CommonGenerator;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;

import java.util.Arrays;

public class SharedInvokeInstanceMethodBodyHandler implements IHandler {
    @Override
    public Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers) {
        return analyzedObject;
    }

    @Override
    public void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers) {
        JvmCommand methodCommand = (JvmCommand) usedObject;
        // Identity comparison against every Type constant: a generated class type, or null, in
        // payload[1] fails all of them and takes this branch.
        if (Arrays.stream(Type.values()).noneMatch(type -> type == methodCommand.getPayload()[1])) {
            existingStringBuilder.append("InvocationContext result = ");
            existingStringBuilder.append("clazzInstance0.");
            // A comma follows the quoted method name only when the method has arguments.
            existingStringBuilder.append("invokeInstanceMethod").append("(\"").append(methodCommand.getPayload()[0]).append("\"").append(((Object[]) methodCommand.getPayload()[4]).length > 0 ? ", " : "");
            // payload[4] must be an Object[]; the cast fails otherwise, and a null there already
            // throws at the length check above.
            CommonGenerator.processMethodArgumentsNames(existingStringBuilder, commonCommand, (Object[]) methodCommand.getPayload()[4], handlers);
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
            // The RETURN_TYPE handler writes the text placed before the call, and the call is
            // unwrapped with getValue(). A void method (Type.COMMAND) returns nothing, so the call
            // stands alone.
            if (!Type.COMMAND.equals(methodCommand.getPayload()[1])) {
                handlers.SHARED_HANDLER.get(SharedHandlerType.RETURN_TYPE).generateCode(existingStringBuilder, commonCommand, methodCommand.getPayload()[1], handlers);
            }
            existingStringBuilder.append("clazzInstance0.");
            // For payload[0] = "run", payload[1] = Type.COMMAND and an empty payload[4], this
            // writes clazzInstance0.invokeInstanceMethod("run" with no comma, then the argument
            // writer's text, then ).execute().getValue();
            existingStringBuilder.append("invokeInstanceMethod").append("(");
            existingStringBuilder.append("\"").append(methodCommand.getPayload()[0]).append("\"").append(((Object[]) methodCommand.getPayload()[4]).length > 0 ? ", " : "");
            CommonGenerator.processMethodArgumentsNames(existingStringBuilder, commonCommand, (Object[]) methodCommand.getPayload()[4], handlers);
            existingStringBuilder.append(").");
            existingStringBuilder.append("execute().getValue();");
            existingStringBuilder.append(System.getProperty("line.separator"));
        }
    }
}

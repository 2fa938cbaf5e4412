package com.melritia.utils;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.Modifier;

import java.lang.invoke.MethodType;

@SuppressWarnings({"unchecked","squid:S00112"})
public class DynamicMethodFactory {

    // Generates a class whose static methodToExecute forwards its arguments as an INVOKE_DELEGATE
    // command and casts payload[0] of the response to returnType. A class loader cannot define the
    // same name twice, so each call needs a new className.
    public static Class<?> createDynamicClass(String className, Class<?> returnType, Class<?>[] paramTypes, RuntimeName callingRuntimeName, String delegateGuid) throws Exception {
        ClassPool pool = ClassPool.getDefault();
        CtClass cc = pool.makeClass(className);

        // Convert the parameter types array into CtClass array.
        CtClass[] ctParamTypes = new CtClass[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            // Each parameter type must be resolvable by name in the default pool.
            ctParamTypes[i] = pool.get(paramTypes[i].getName());
        }

        // Create the methodToExecute method with the specified return type and parameter types.
        CtMethod method = new CtMethod(pool.get(returnType.getName()), "methodToExecute", ctParamTypes, cc);
        method.setModifiers(Modifier.PUBLIC | Modifier.STATIC);

        // Class.forName knows no primitive names, so a primitive return type is checked as its
        // wrapper, and void, whose delegate answers with no value of its own, as Object.
        Class<?> checkedType = returnType == void.class ? Object.class : MethodType.methodType(returnType).wrap().returnType();

        // Build the method body using string concatenation
        StringBuilder body = new StringBuilder();
        // Javassist supplies $args as the boxed arguments and $r as the return type. delegateGuid
        // is pasted in as a string literal, so it must hold no quote or backslash.
        body.append("{\n")
                .append("  Object[] objArgs = new Object[$args.length];\n")
                .append("  for (int i = 0; i < $args.length; i++) {\n")
                .append("    objArgs[i] = $args[i];\n")
                .append("  }\n")
                .append("  Object[] payload = new Object[objArgs.length + 1];\n")
                .append("  payload[0] = \"").append(delegateGuid).append("\";\n")
                .append("  System.arraycopy(objArgs, 0, payload, 1, objArgs.length);\n")
                .append("  com.melritia.utils.Command invokeDelegateCommand = new com.melritia.utils.Command(")
                .append("  com.melritia.utils.RuntimeName.").append(callingRuntimeName.name()).append(", ")
                .append("  com.melritia.utils.CommandType.INVOKE_DELEGATE, ")
                .append("  payload);\n")
                .append("  com.melritia.utils.Command responseCommand = com.melritia.core.interpreter.Interpreter.execute(invokeDelegateCommand, new com.melritia.utils.connectiondata.InMemoryConnectionData());\n")
                .append("  if(responseCommand.getCommandType() == com.melritia.utils.CommandType.EXCEPTION) {\n")
                .append("    com.melritia.utils.exceptions.ExceptionThrower.throwException(responseCommand);\n")
                .append("  }\n")
                .append("  Object response = responseCommand.getPayload()[0];\n")
                .append("  Class retType = Class.forName(\"").append(checkedType.getName()).append("\");\n")
                .append("  return ($r)retType.cast(response);\n")
                .append("}");

        method.setBody(body.toString());
        cc.addMethod(method);

        // Use the class loader from DynamicMethodFactory to load the generated class.
        ClassLoader cl = DynamicMethodFactory.class.getClassLoader();
        // This loader must see the com.melritia classes the generated body names.
        return cc.toClass(cl, DynamicMethodFactory.class.getProtectionDomain());
    }
}

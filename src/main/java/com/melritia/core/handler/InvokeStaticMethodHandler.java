/*
 * Calls a public static method of the Class in payload[0]. The method name comes from payload[1]
 * and the remaining items are the arguments. It returns the method's result.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.HandlerUtils;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.lang.reflect.Method;
import java.util.Arrays;

public class InvokeStaticMethodHandler extends Handler {


    private final int requiredArgumentsCount = 2;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    public Object process(JvmCommand command) throws Exception {
        return invokeStaticMethod(command);
    }


    private Object invokeStaticMethod(JvmCommand command) throws Exception {


        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        // payload[0] must already be a Class, not a name, or the cast throws ClassCastException.
        Class<?> classToLoad = (Class) command.getPayload()[0];
        String methodToInvoke = command.getPayload()[1].toString();

        // A payload of [Math.class, "abs", -50] gives arguments {-50}.
        Object[] arguments = Arrays.stream(command.getPayload()).skip(getRequiredArgumentsCount()).toArray();

        Class<?>[] argumentTypes = HandlerUtils.getArgumentTypes(arguments);

        // No match among the public methods, inherited ones included, throws
        // NoSuchMethodException.
        Method foundMethod = classToLoad.getMethod(methodToInvoke, argumentTypes);
        // The null receiver makes this a static call, so a matching instance method throws
        // NullPointerException. The target's own exceptions come wrapped in
        // InvocationTargetException.
        return foundMethod.invoke(null, arguments);

    }

}

/*
 * Calls a public method by name on the object in payload[0]. The name comes from payload[1] and
 * the remaining payload items are the arguments. It returns whatever the method returns.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.HandlerUtils;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.lang.reflect.Method;
import java.util.Arrays;

public class InvokeInstanceMethodHandler extends Handler {


    private final int requiredArgumentsCount = 2;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    Object process(JvmCommand command) throws Exception {
        return invokeInstanceMethod(command);
    }


    private Object invokeInstanceMethod(JvmCommand command) throws Exception
    {
        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        Object instance = command.getPayload()[0];
        String methodToInvoke = command.getPayload()[1].toString();

        // For [obj, "add", 1, 2], the arguments are {1, 2}; an empty array means a call with no
        // parameters.
        Object[] arguments = Arrays.stream(command.getPayload()).skip(getRequiredArgumentsCount()).toArray();

        Class<?>[] argumentTypes = HandlerUtils.getArgumentTypes(arguments);

        // The lookup uses the instance's runtime class, and getMethod also finds inherited public
        // methods. A missing match throws NoSuchMethodException.
        Method foundMethod = instance.getClass().getMethod(methodToInvoke, argumentTypes);

        // An exception thrown by the target arrives wrapped in InvocationTargetException, and a
        // void method yields null.
        return foundMethod.invoke(instance, arguments);

    }
}

/*
 * Calls a public instance method, chosen by name, on payload[0], passing every payload entry after
 * the second as an argument.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.lang.reflect.Method;
import java.util.Arrays;

public class InvokeGenericMethodHandler extends Handler {
    private final int requiredArgumentsCount = 2;

    @Override
    public Object process(JvmCommand command) throws Exception {

        if (command.getPayload().length < requiredArgumentsCount) {
            throw new MelritiaArgumentsMismatchException(getClass().getName(), requiredArgumentsCount);
        }

        Object instance = command.getPayload()[0];
        String methodToInvoke = command.getPayload()[1].toString();
        Object[] arguments = Arrays.stream(command.getPayload())
                .skip(requiredArgumentsCount)
                .toArray();
        Class<?>[] parameterTypes = new Class<?>[arguments.length];
        // Every parameter type is Object, so the lookup finds only methods whose parameters are
        // all declared Object, one per argument: {list, "add", x} finds add(Object).
        Arrays.fill(parameterTypes, Object.class);
        Method foundMethod = instance.getClass().getMethod(methodToInvoke, parameterTypes);
        return foundMethod.invoke(instance, arguments);
    }
}

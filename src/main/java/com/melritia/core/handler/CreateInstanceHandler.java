/*
 * Builds an object of the Class in payload[0]. With nothing else in the payload it uses the
 * no-argument constructor. Otherwise it uses the public constructor whose parameter types equal
 * those derived from the remaining items.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.HandlerUtils;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.lang.reflect.Constructor;
import java.util.Arrays;

public class CreateInstanceHandler extends Handler {

    private final int requiredArgumentsCount = 1;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    public Object process(JvmCommand command) throws Exception {
        // An empty payload is refused before payload[0] is read.
        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        Class<?> objectClass = (Class) command.getPayload()[0];

        if (command.getPayload().length == getRequiredArgumentsCount()) {
            // Class.newInstance needs an accessible no-argument constructor and passes on any
            // exception that constructor throws.
            return objectClass.newInstance();
        }

        Object[] arguments = Arrays.stream(command.getPayload())
                .skip(getRequiredArgumentsCount())
                .toArray();

        Class<?>[] argumentTypes = HandlerUtils.getArgumentTypes(arguments);

        // Only public constructors are searched; a missing match throws NoSuchMethodException.
        Constructor<?> constructor = objectClass.getConstructor(argumentTypes);

        return constructor.newInstance(arguments);
    }
}
